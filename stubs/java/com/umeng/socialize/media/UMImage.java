/*
 * Stand-in for the Umeng social SDK's UMImage: the picture of a share, a Bitmap or a URL.
 * Nothing here shows or sends it, so it keeps neither.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, String url) {
	}
}
