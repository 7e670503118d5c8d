package com.garrorex.garrorex.reserve;

import com.garrorex.garrorex.reservation.ReservationFragment;

/**
 * The Personal Training tab of the reserve screen: the personal training landing (sessions left,
 * upcoming sessions, reserve button) inside the tab.
 */
public class ReservePtFragment extends ReservationFragment {
}
