/*
 * Serializable batch of trainer photo entries, stamped with a long date value for the whole list.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class CacheTrainerPhoto implements Serializable {

    private static final long serialVersionUID = 1L;

    public long date;
    public ArrayList<CacheTrainer> photos;
}
