/*
 * Previous answer to a question: its text, numeric value and unit of measure.
 */
package com.garrorex.workoutjournal.data;

public class QuestionHistoricalData {
    public String prevTextValue;
    public float prevNumericValue;
    public String prevUnitOfMeasure;
}
