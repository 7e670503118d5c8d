/*
 * A training appointment with customer ids, start and end times, length and a consumed flag;
 * Trainer and Club start as empty nested objects, never null by default.
 */
package com.garrorex.api;

public class TrainingAppointment {
    public int ID;
    public int TrainingCustomerID;
    public int FitnessCustomerID;
    public boolean Consumed;
    public String StartDateTime;
    public String EndDateTime;
    public int Durration;
    public TrainerInfo Trainer = new TrainerInfo();
    public ClubInfo Club = new ClubInfo();

    public static class TrainerInfo {
        public int ID;
        public String Name;
    }

    public static class ClubInfo {
        public int ID;
        public String Description;
    }
}
