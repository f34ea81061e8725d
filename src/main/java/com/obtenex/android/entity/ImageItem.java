/*
 * Serializable record of one image: its path, thumbnail path, id and selection flag.
 */
package com.obtenex.android.entity;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imagePath;
	public boolean isSelected = false;
	public String thumbnailPath;
	public String imageId;
	private static final long serialVersionUID = 3456456565677L;
}
