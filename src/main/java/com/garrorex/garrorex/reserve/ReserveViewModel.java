package com.garrorex.garrorex.reserve;

import androidx.lifecycle.ViewModel;

import com.garrorex.app.ClassCategory;

import java.io.Serializable;

/**
 * The reserve screen's current choice: club, class type ("0" for all classes) and the class
 * category of that type. It is also saved as "Reservation_reservedata".
 */
public class ReserveViewModel extends ViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int clubId;
    public String classType = "0";
    public ClassCategory cat;
}
