/*
 * Holds one touch position and its key for a PlayView.
 */
package com.veltebex.android.pianotoneslite;

final class TouchPoint {
	float x, y;
	/**
	 * Not set by the constructor, so it starts at 0.
	 */
	int key;

	final PlayView view;

	TouchPoint(PlayView view, float x, float y) {
		this.view = view;
		this.x = x;
		this.y = y;
	}
}
