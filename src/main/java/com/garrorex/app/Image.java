/*
 * Serializable record of one cached image: ids, raw bytes and file name.
 */
package com.garrorex.app;

import java.io.Serializable;

public class Image implements Serializable 
{
	public int ImageID;
	public int ImageTypeID;
	public byte[] ImageByteArray;
	public String ImageFileName;

}
