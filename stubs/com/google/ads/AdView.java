// Stands in for AdMob's AdView: an empty view of the banner's size; it loads nothing.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	/**
	 * The adUnitId is ignored, while AdMob fetches banners for that unit.
	 */
	public AdView(final Activity activity, final AdSize size, final String adUnitId) {
		super(activity);
		final float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.widthDp * density));
		setMinimumHeight((int) (size.heightDp * density));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// A banner keeps its own size, whatever room its parent offers.
		setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
	}

	public void loadAd(final AdRequest request) {
		Log.d("AdView", "ad request, test devices " + request.testDevices);
	}
}
