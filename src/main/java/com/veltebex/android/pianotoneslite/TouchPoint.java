package com.veltebex.android.pianotoneslite;

final class TouchPoint {
	float x, y;
	int key;

	final PlayView view;

	private TouchPoint(PlayView view, float x, float y) {
		this.view = view;
		this.x = x;
		this.y = y;
	}

	TouchPoint(PlayView view, float x, float y, byte unused) {
		this(view, x, y);
	}
}
