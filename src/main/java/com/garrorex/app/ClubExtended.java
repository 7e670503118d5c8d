/*
 * Pairs a Club with an integer rank; writing it out also requires any non-null Club to be
 * serializable.
 */
package com.garrorex.app;

import java.io.Serializable;

public class ClubExtended implements Serializable {

    private static final long serialVersionUID = 1L;

    public int rank;
    public Club club;

    public ClubExtended(int rank, Club club) {
        this.rank = rank;
        this.club = club;
    }
}
