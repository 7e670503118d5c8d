/*
 * Declares an empty class with no fields or methods at all.
 */
package com.garrorex.api;

public class ClubAlertFlags {
}
