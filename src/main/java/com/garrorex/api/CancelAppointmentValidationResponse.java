/*
 * Serializable result of a cancel check: two int flags plus two action/message pairs.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CancelAppointmentValidationResponse implements Serializable{
    public int CanCancel;
    public int AllowedLateCancel;
    public String Action1;
    public String Message1;
    public String Action2;
    public String Message2;
}
