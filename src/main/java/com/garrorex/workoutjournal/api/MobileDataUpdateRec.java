/*
 * One change record with the same Action, TableName and Data keys that calendar sync parses.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;

public class MobileDataUpdateRec implements Serializable {

    
    public String Action;

    
    public String TableName;

    
    public String Data;

}
