package com.garrorex.app;

import com.App;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * The member's reservation passes, kept in a local file. A new instance loads the saved list;
 * changes are written back only by Save.
 */
public class ReservationPasses {

    private static final String fileName = "ReservationPasses";

    private ArrayList<ReservationPass> passes;

    @SuppressWarnings("unchecked")
    public ReservationPasses() {
        passes = (ArrayList<ReservationPass>) new Util().LoadObject(App.AppContext(), fileName);
        if (passes == null)
            passes = new ArrayList<ReservationPass>();
    }

    public void Save() {
        new Util().SaveObject(App.AppContext(), fileName, passes);
    }

    public void add(ReservationPass pass) {
        passes.add(pass);
    }

    public ReservationPass get(int index) {
        return passes.get(index);
    }

    /**
     * The pass of this type for the given schedule id, or null.
     */
    public ReservationPass get(int type, int id) {
        for (ReservationPass p : passes) {
            if (p.type == type && p.id == id)
                return p;
        }
        return null;
    }

    public int size() {
        return passes.size();
    }

    public void removeAll() {
        passes.clear();
    }

    public void removeReservationId(int type, int reservationId) {
        for (int x = passes.size() - 1; x >= 0; x--) {
            if (passes.get(x).type == type && passes.get(x).reservationId == reservationId)
                passes.remove(x);
        }
    }

    /**
     * True when a pass of this type, for a class not cancelled, starts at the given time.
     */
    public boolean timeReserved(int type, long time) {
        return getReservationAtTime(type, time) != null;
    }

    public ReservationPass getReservationAtTime(int type, long time) {
        for (ReservationPass p : passes) {
            if (p.type == type && p.time == time && !p.isCancelled)
                return p;
        }
        return null;
    }
}
