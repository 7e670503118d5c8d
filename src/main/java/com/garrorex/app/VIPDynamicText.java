/*
 * Text for the VIP guest pass: a title and two messages, each with up to two links given as a URL
 * and its text. Every field starts as "", so one that nothing sets reads as empty text rather than
 * null.
 */
package com.garrorex.app;

public class VIPDynamicText {
    public String VipGuestPass_TitleText = "";
    public String VipGuestPass_Msg1Text = "";
    public String VipGuestPass_Msg1URL1 = "";
    public String VipGuestPass_Msg1URL1Text = "";
    public String VipGuestPass_Msg1URL2 = "";
    public String VipGuestPass_Msg1URL2Text = "";
    public String VipGuestPass_Msg2Text = "";
    public String VipGuestPass_Msg2URL1 = "";
    public String VipGuestPass_Msg2URL1Text = "";
    public String VipGuestPass_Msg2URL2 = "";
    public String VipGuestPass_Msg2URL2Text = "";
}
