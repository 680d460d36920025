// A plain stand-in for the ads SDK's banner view, written for this project: it shows nothing and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad service here: the request is not sent anywhere. */
	public void loadAd(AdRequest request) {
	}
}
