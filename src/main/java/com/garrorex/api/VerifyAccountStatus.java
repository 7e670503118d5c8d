/*
 * Carries a token and a message from account verification.
 */
package com.garrorex.api;

public class VerifyAccountStatus {
    public String Token;
    public String Message;
}
