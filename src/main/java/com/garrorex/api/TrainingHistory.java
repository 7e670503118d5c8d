/*
 * Serializable past training session with a start time and nested trainer name and club
 * description; both nested types are Serializable too, as Java serialization of the outer object
 * requires when they are set.
 */
package com.garrorex.api;

import java.io.Serializable;

public class TrainingHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    public TrainerInfo Trainer;
    public ClubInfo Club;
    public String StartDateTime;

    public static class TrainerInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String Name;
    }

    public static class ClubInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String Description;
    }
}
