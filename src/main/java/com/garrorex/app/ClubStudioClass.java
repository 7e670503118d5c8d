/*
 * Serializable holder for one studio class listing; IsReservable defaults to true.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ClubStudioClass implements Serializable {
    public ClubStudioClass(){};
    public String ClassTime;
    public String TrainerName;
    public boolean IsReservable = true;
    public String Location;
}
