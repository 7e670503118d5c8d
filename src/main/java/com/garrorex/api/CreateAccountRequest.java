/*
 * Empty class; it declares no fields, constructors or methods of its own.
 */
package com.garrorex.api;

public class CreateAccountRequest {
}
