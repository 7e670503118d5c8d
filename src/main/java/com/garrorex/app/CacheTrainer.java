/*
 * Serializable cache entry pairing a trainer id with that trainer's photo bytes.
 */
package com.garrorex.app;

import java.io.Serializable;

public class CacheTrainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public int trainerID;
    public byte[] photo;
}
