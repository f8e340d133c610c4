package com.fentetor.tiaoshishop.model;

import android.graphics.Bitmap;

/**
 * A picked or downloaded picture: the bitmap, its Base64 text ("" marks the add tile) and its URL if it came from the server.
 */
public class ImageModel {

	private String bitmapString;
	private Bitmap bitmap;
	/**
	 * Set only for a picture that came from the server; a picked one leaves it null.
	 */
	private String imgURL;

	public String getBitmapString() {
		return bitmapString;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setBitmapString(String bitmapString) {
		this.bitmapString = bitmapString;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
}
