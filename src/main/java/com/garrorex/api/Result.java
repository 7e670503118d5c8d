/*
 * Carries one success flag, the only field of this result type.
 */
package com.garrorex.api;

public class Result {
    public boolean Success;
}
