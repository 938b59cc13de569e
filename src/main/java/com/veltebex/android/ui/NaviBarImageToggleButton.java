/*
 * A two-state navigation bar button. A completed tap, or an Enter or D-pad center release, flips a
 * checked flag before performClick, so click listeners read the new state through isChecked.
 * onDraw replaces the parent's drawing: it shows the pressed background while checked for
 * background kind 3, dims the image when checked or disabled, and paints the label over the image.
 */
package com.veltebex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.veltebex.android.layout.ImageBoundsHelper;

/**
 *
 * Webビュー・ナビゲーションバートグルボタン.<br>
 *
 * 画像を使ったトグルボタン<br>
 * 背景と画像で構成される。
 *
 */
public class NaviBarImageToggleButton extends NaviBarImageButton {

	/** トグルの状態. */
	private boolean checked = false;

	/**
	 * コンストラクター.<br>
	 * xmlから生成される場合にスタイルなどの属性値を取得する。
	 *
	 * @param context
	 * @param attrs
	 */
	public NaviBarImageToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// xml属性からスタイルを取得する
		String schema = "http://schemas.android.com/apk/res/com.veltebex.android.pianotoneslite";
		// The custom "checked" XML attribute sets the starting state and defaults to false.
		checked = attrs.getAttributeBooleanValue(schema, "checked", false);

	}// NaviBarImageToggleButton()
	
	/**
	 * チェック状態を設定する.
	 * @param check true チェックあり // false チェックなし
	 */
	public final void setChecked(boolean check) {
		checked = check;
		// Unlike invalidate, postInvalidate can be called from a thread other than the UI thread.
		postInvalidate();
	}// setChecked()

	/**
	 * チェック状態を取得する.
	 * @return true チェックあり // false チェックなし
	 */
	public final boolean isChecked() {
		return checked;
	}// isChecked()

	/**
	 * 描画します.<br>
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so the background, border, image and label are all drawn
		// here.
		int w = getWidth();
		int h = getHeight();

		if (isEnabled()) {
			if (pressed) {
				switch (backgroundKind) {
				case 3:
					if (pressedDrawable != null) {
						pressedDrawable.setBounds(0, 0, w, h);
						pressedDrawable.draw(canvas);
					}
					break;
				case 0:
				case 2:
				case 1:
				default:
					if (pressedDrawable != null) {
						pressedDrawable.setBounds(0, 0, w, h);
						pressedDrawable.draw(canvas);
					}
					break;
				}

			}
			else {
				switch (backgroundKind) {
				case 3:
					// For background kind 3, the pressed drawable stands in for the checked state.
					// When unchecked, no background is drawn.
					if (checked) {
						if (pressedDrawable != null) {
							pressedDrawable.setBounds(0, 0, w, h);
							pressedDrawable.draw(canvas);
						}
					}
					break;
				default:
					if (normalDrawable != null) {
						normalDrawable.setBounds(0, 0, w, h);
						normalDrawable.draw(canvas);
					}
					break;
				}
			}
		}
		else {
			switch (backgroundKind) {
			case 3:
				if (checked) {
					if (pressedDrawable != null) {
						pressedDrawable.setBounds(0, 0, w, h);
						pressedDrawable.draw(canvas);
					}
				}
				break;
			default:
				if (disabledDrawable != null) {
					disabledDrawable.setBounds(0, 0, w, h);
					disabledDrawable.draw(canvas);
				}
				break;
			}
		}

		// フォーカス時に枠を表示
		if (focused) {
			// 指定した座標に、角丸長方形を描画します。
			canvas.drawRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, borderPaint);
		}

		if (image == null) {
			return;
		}

		if (!boundsReady) {
			Rect bounds = ImageBoundsHelper.fitRect(image.getIntrinsicWidth(), image.getIntrinsicHeight(), w, h, false);
			if (bounds == null) {
				return;
			}
			image.setBounds(bounds);
			boundsReady = true;
		}

		// 有効状態・チェック状態に応じて透明度を設定
		if (isEnabled()) {
			if (checked) {
				// 0xC8 (200 of 255) marks a checked button. 0x7D (125) below marks a disabled one,
				// whether checked or not.
				image.setAlpha(0xC8);
			}
			else {
				image.setAlpha(0xFF);
			}
		}
		else {
			image.setAlpha(0x7D);
		}
		image.draw(canvas);

		image.setAlpha(0xFF);

		// 文字は画像の上に描画する
		drawLabel(canvas, w, h);
	}// onDraw()
	
	/**
	 * キーボードが離された時の処理.<br>
	 *
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (isEnabled()) {
				pressed = false;
				released = true;
				// Flipping before performClick lets listeners such as ScalingToggleListener read
				// the new state. Because super.onKeyUp is skipped here, NaviBarButton's own
				// performClick does not run a second time.
				checked = !checked;
				invalidate();
				performClick();
				// When the button is disabled, the case falls through to default, so the key goes
				// to the parent handler.
				break;
			}
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		
		return ret; 
	}

	/**
	 * タッチした時の処理.<br>
	 *
	 * @param event The motion event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		
		if (isEnabled()) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isEnabled()) {
					released = false;
					pressed = false;
					if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
						pressed = true;
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				// The toggle fires only if the touch began on the view, was not dragged off it,
				// and lifted inside its bounds. ACTION_CANCEL just clears the pressed look.
				if (!released && event.getAction() == MotionEvent.ACTION_UP) {
					if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
						released = true;
						checked = !checked;
						performClick();
					}
				}
				invalidate();
				// Up and cancel return here without calling super.onTouchEvent, so the parent
				// never sees the release.
				return ret;
			case MotionEvent.ACTION_MOVE:
				if (isEnabled() && !released) {
					released = true;
					pressed = false;
					if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
						released = false;
						pressed = true;
					}
					invalidate();
				}
				break;
			default:
				break;
			}

			// For down and move events this runs NaviBarButton.onTouchEvent, which applies the
			// same pressed and released rules and then TextView's handling.
			ret = super.onTouchEvent(event);

		}
		return ret;
	}// onTouchEvent()

}// NaviBarImageToggleButton
