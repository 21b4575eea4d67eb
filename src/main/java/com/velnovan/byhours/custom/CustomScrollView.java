package com.velnovan.byhours.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			// Create a new instance with the gesture detector

			gestureDetector = new GestureDetector(new YScrollDetector());
			// Set the fading edge length to zero
			setFadingEdgeLength(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * The event is intercepted only when ScrollView would intercept it and the detector has just
	 * seen a mostly vertical scroll, so horizontal drags reach the child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept only if the scroll view wants to and the gesture
		// detector reports a mainly vertical scroll
		boolean result = super.onInterceptTouchEvent(ev);

		if (!gestureDetector.onTouchEvent(ev)) {
			result = false;
		}
		return result;

	}

	/*
	 * The soul of the gesture detector: here we detect if the degree of
	 * scrolling was in the y or x direction. If in the y direction, return
	 * true, otherwise return false.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			try {
				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}
}
