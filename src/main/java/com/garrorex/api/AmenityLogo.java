/*
 * Declares an empty class that carries no fields or behavior.
 */
package com.garrorex.api;

public class AmenityLogo {
}
