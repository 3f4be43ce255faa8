/*
 * Static helpers that slide a view with a TranslateAnimation over a duration given in
 * milliseconds. Vertical slides move by the view's own height, horizontal ones by the parent's
 * width, and each one keeps its end position through setFillAfter. The three variants that handle
 * the end themselves (UpIN, DownOUT and the LeftOUT without a listener) replace the view's layout
 * parameters with RelativeLayout ones, which assumes a RelativeLayout parent. The variants that
 * take a listener leave all end handling to the caller.
 */
package com.belrero.cscxy.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.belrero.util.DensityHelper;

public class CommonAnimation {

	public static void startAnimationUpIN(final View view, int duration, final View targetView) {
		// Starts one view height above its place (Y -1.0 of self) and ends at its place, so a view
		// 120px tall moves from -120px to 0.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0f);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				// The companion view is shown as soon as the slide begins.
				targetView.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Clearing the animation drops the filled-after transform. The new params then set
				// the width to the parent's and the height to the content's, and they replace any
				// earlier layout rules on the view.
				view.clearAnimation();
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lParams);
			}
		});

		ta.setFillAfter(true);
		ta.setDuration(duration);
		view.startAnimation(ta);
	}

	public static void startAnimationDownOUT(final View view, int duration, final View targetView) {
		// Moves from its place up by its own height.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();

				// The companion is hidden with GONE so it takes no space. The view's height is
				// then pinned to 30dp converted to pixels.
				targetView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						DensityHelper.dip2px(view.getContext(), 30));
				view.setLayoutParams(lParams);
			}
		});

		ta.setFillAfter(true);
		ta.setDuration(duration);
		view.startAnimation(ta);
	}
	
	public static void startAnimationRightIN(View view, int duration) {
		// X goes from minus one parent width to zero, so in a parent 1080px wide the view starts
		// at -1080px.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// With this empty listener the view stays where setFillAfter leaves it, and its layout
			// is unchanged.
			public void onAnimationEnd(Animation animation) {
			}
		});

		ta.setFillAfter(true);
		ta.setDuration(duration);
		view.startAnimation(ta);
	}
    public static void startAnimationRightIN(View view, int duration, Animation.AnimationListener listener) {
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f);
        // The caller's listener gets the start, repeat and end events; nothing is reset here.
        ta.setAnimationListener(listener);
        ta.setFillAfter(true);
        ta.setDuration(duration);
        view.startAnimation(ta);
    }

	public static void startAnimationLeftOUT(final View view, int duration) {
		// Moves left by one full parent width, off the left edge.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				// The width is 200 raw pixels, not density-scaled, and the height fills the
				// parent.
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
						200, RelativeLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(lParams);
			}
		});

		ta.setFillAfter(true);
		ta.setDuration(duration);
		view.startAnimation(ta);
	}
    public static void startAnimationLeftOUT(final View view, int duration, Animation.AnimationListener listener) {
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f);
        // Unlike the other overload, this one does not change the layout at the end; the view
        // stays translated until its animation is cleared.
        ta.setAnimationListener(listener);
        ta.setFillAfter(true);
        ta.setDuration(duration);
        view.startAnimation(ta);
    }
}
