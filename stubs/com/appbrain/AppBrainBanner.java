// Stands in for AppBrain's AppBrainBanner: an empty 50dp-high view; it requests nothing.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {
	public AppBrainBanner(final Context context) {
		super(context);
		setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// A banner keeps its own height, whatever room its parent offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getSuggestedMinimumHeight());
	}

	/** a banner display option; the stand-in has none */
	public void d(final int option) {
	}

	public void requestAd() {
	}
}
