/*
 * Moves a view horizontally from start to last over 800 ms by setting its X on each frame, then
 * calls notify.tonotify() when the animation ends. The notify argument must be non-null.
 */
package com.melrivik.fireplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;

public  class ValueAnimation {

	@SuppressLint("NewApi")
	public static void ll_animation(View view_smile,float start,float last,final  NotifyComplete notify){
			ValueAnimator mAnim = ValueAnimator.ofFloat(start,last);
			mAnim.setTarget(view_smile);
			mAnim.setDuration(800);
			mAnim.start();
			final View view = view_smile; 
			mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cVal = (Float) animation.getAnimatedValue();
					// setX places the view in pixels relative to its parent's left edge.
					view.setX(cVal);
				}
			});
			mAnim.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// ValueAnimator also calls onAnimationEnd after a cancel, so the callback runs
					// in that case too.
					notify.tonotify();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});	
	}
}
