/*
 * Small replacement for afinal's FinalBitmap: display(view, url) loads the picture
 * at url into the ImageView, handing the loading and caching on to AQuery.
 */
package net.tsz.afinal;

import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;

public class FinalBitmap {
	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(View imageView, String uri) {
		new AQuery(context).id(imageView).image(uri, true, true);
	}
}
