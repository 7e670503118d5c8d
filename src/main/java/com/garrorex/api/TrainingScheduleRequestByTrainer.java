/*
 * Holds a club id and a DexRowID for a schedule request by trainer.
 */
package com.garrorex.api;

public class TrainingScheduleRequestByTrainer {
    public int ClubID;
    public int DexRowID;
}
