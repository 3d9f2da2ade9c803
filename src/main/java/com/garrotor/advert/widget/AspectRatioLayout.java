/*
 * FrameLayout that, given a nonzero width-to-height ratio, shrinks one measured side to fit that
 * ratio and re-measures its children exactly.
 */
package com.garrotor.advert.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class AspectRatioLayout extends FrameLayout {

	/**
	 * Width divided by height; the initial value 0 disables the adjustment.
	 */
	private float aspectRatio;

	public AspectRatioLayout(Context context) {
		super(context);
	}

	public void setAspectRatio(float ratio) {
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (aspectRatio == 0) {
			return;
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		float targetAspectRatio = aspectRatio;
		float currentAspectRatio = width / (float) height;
		float change = targetAspectRatio / currentAspectRatio - 1f;

		// Deviations up to 1% are ignored. For example, 1000x1000 with ratio 2 gives change 1, so
		// height becomes 500.
		if (Math.abs(change) > 0.01f) {

			// shrink one dimension so that the layout stays inside the measured bounds
			if (change > 0) {
				height = (int) (width / targetAspectRatio);
			} else {
				width = (int) (height * targetAspectRatio);
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(
					width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
