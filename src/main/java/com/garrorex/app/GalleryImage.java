/*
 * Serializable data holder for one gallery image's ids, name and description.
 */
package com.garrorex.app;

import java.io.Serializable;

public class GalleryImage implements Serializable{

	public int ImageId;
	public int GalleryID;
	public String ImageName;
	public String ImageDescription;
}
