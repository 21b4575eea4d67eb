/*
 * Sees every touch event before its children do. An ACTION_UP calls the listener, and the event is
 * then passed on unchanged, so the wrapped map still handles it.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layout around the map that tells its listener when the finger is lifted from the map.
 */
public class TouchableWrapper extends FrameLayout {

	private OnMapReleasedListener onMapReleasedListener;

	public TouchableWrapper(Context context) {
		super(context);
	}

	public TouchableWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMapReleasedListener(OnMapReleasedListener onMapReleasedListener) {
		this.onMapReleasedListener = onMapReleasedListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the last finger lifting matches ACTION_UP, because an earlier finger's lift arrives
		// as ACTION_POINTER_UP; with no listener set, nothing is called.
		if (ev.getAction() == MotionEvent.ACTION_UP && onMapReleasedListener != null) {
			onMapReleasedListener.onMapReleased();
		}
		return super.dispatchTouchEvent(ev);
	}
}
