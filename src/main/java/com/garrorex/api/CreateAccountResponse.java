/*
 * Declares no members; instances carry no data of their own.
 */
package com.garrorex.api;

public class CreateAccountResponse {
}
