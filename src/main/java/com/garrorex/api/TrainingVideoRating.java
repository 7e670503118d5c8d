/*
 * Pairs a training video id with the rating given to it.
 */
package com.garrorex.api;

public class TrainingVideoRating {
    public int VideoId;
    public int Rating;
}
