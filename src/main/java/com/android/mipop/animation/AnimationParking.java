/*
 * Moves the floating buttons in a short animation: the back button to the given place, the other
 * three in a row beside it. Each button's baseX and baseY follow it as it moves.
 */
package com.android.mipop.animation;

import android.animation.ValueAnimator;
import android.view.WindowManager;

import com.android.mipop.widget.MeterBack;
import com.android.mipop.widget.MeterBase;
import com.android.mipop.widget.MeterHome;
import com.android.mipop.widget.MeterMenu;
import com.android.mipop.widget.MeterRecent;

public class AnimationParking {
	public static int baseX, baseY;
	/**
	 * True while the buttons are parked on the left, the side they start on.
	 */
	public static boolean mOriginSide = true;

	private static final String[] ORDER = { MeterBack.NAME, MeterHome.NAME, MeterMenu.NAME,
			MeterRecent.NAME };
	private static ValueAnimator mAnimator;

	/**
	 * An x of -1 means the left edge.
	 */
	public static void updateAll(int x, final int y) {
		stop();
		final int targetX = x == -1 ? 0 : x;
		final MeterBase[] meters = new MeterBase[ORDER.length];
		final int[] fromX = new int[ORDER.length];
		final int[] fromY = new int[ORDER.length];
		for (int i = 0; i != ORDER.length; i++) {
			meters[i] = MeterBase.MeterMap.get(ORDER[i]);
			// from the window's place: the caller may already have set baseX/baseY to the target
			WindowManager.LayoutParams place = (WindowManager.LayoutParams) meters[i].getLayoutParams();
			fromX[i] = place.x;
			fromY[i] = place.y;
		}
		final int size = meters[0].getDrawable().getIntrinsicWidth();
		mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				for (int i = 0; i != meters.length; i++) {
					meters[i].moveTo(Math.round(fromX[i] + (targetX + i * size - fromX[i]) * f),
							Math.round(fromY[i] + (y - fromY[i]) * f));
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * Ends a move still under way, leaving the buttons where they are.
	 */
	public static void stop() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}
}
