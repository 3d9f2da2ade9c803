package com.garrotor.advert.widget;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioLayoutTest {

	/**
	 * Both sides are measured with EXACTLY specs; the result is {width, height}.
	 */
	private static int[] measure(float ratio, int width, int height) {
		AspectRatioLayout layout = new AspectRatioLayout(RuntimeEnvironment.getApplication());
		layout.setAspectRatio(ratio);
		layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return new int[] {layout.getMeasuredWidth(), layout.getMeasuredHeight()};
	}

	@Test
	public void shrinksTheSideThatBreaksTheRatio() {
		// 1000 / 1.78 = 561.8, which the layout cuts down to 561.
		assertEquals(561, measure(1.78f, 1000, 600)[1]);
		// At 300 high, 300 * 1.78 = 534 wide.
		assertEquals(534, measure(1.78f, 1000, 300)[0]);
	}

	@Test
	public void ratioZeroOrWithinOnePercentKeepsTheMeasuredSize() {
		int[] off = measure(0f, 1000, 600);
		assertEquals(1000, off[0]);
		assertEquals(600, off[1]);
		// 1000 / 600 = 1.667, which is within 1% of 1.67, so the 600 height stays.
		assertEquals(600, measure(1.67f, 1000, 600)[1]);
	}
}
