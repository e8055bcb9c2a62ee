/*
 * Builds the slide animations that move a view in or out by one whole parent width or height. Each
 * public method only picks the start and end offsets, and slide fixes the timing and easing for
 * all of them.
 */
package com.gardadex.src.bornknow2;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * ページめくり用のスライドアニメーションを生成する。
 * 位置はすべて親ビューに対する比率で指定する。
 */
public class AnimationHelper {
	// アニメーション時間(ms)
	private static final int DURATION = 300;

	public static Animation inFromLeftAnimation(){
		return slide(-1.0f, 0.0f, 0.0f, 0.0f);
	}

	public static Animation outToRightAnimation(){
		return slide(0.0f, 1.0f, 0.0f, 0.0f);
	}

	public static Animation inFromRightAnimation(){
		return slide(1.0f, 0.0f, 0.0f, 0.0f);
	}

	public static Animation outToLeftAnimation(){
		return slide(0.0f, -1.0f, 0.0f, 0.0f);
	}

	public static Animation inFromTopAnimation(){
		return slide(0.0f, 0.0f, -1.0f, 0.0f);
	}

	public static Animation outToDownAnimation(){
		return slide(0.0f, 0.0f, 0.0f, 1.0f);
	}

	public static Animation inFromDownAnimation(){
		return slide(0.0f, 0.0f, 1.0f, 0.0f);
	}

	public static Animation outToTopAnimation(){
		return slide(0.0f, 0.0f, 0.0f, -1.0f);
	}

	/**
	 * Offsets are fractions of the parent's size (RELATIVE_TO_PARENT), so -1.0 starts one full
	 * width to the left or one full height above. Each call builds a new animation lasting 300 ms
	 * that starts slowly and speeds up.
	 */
	private static Animation slide(float fromX, float toX, float fromY, float toY){
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
