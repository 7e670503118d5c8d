/*
 * Wraps a MemberAccount together with an IsCreate flag for account verification.
 */
package com.garrorex.api;

public class VerifyAccountData {
    public MemberAccount MemberAccount;
    public boolean IsCreate;
}
