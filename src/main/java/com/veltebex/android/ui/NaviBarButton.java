package com.veltebex.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.veltebex.android.pianotoneslite.R;

/**
 *
 * Webビュー・ナビゲーションバーのボタン.<br>
 *
 * ナビゲーションバー用に描画をカスタマイズしたボタンのクラス.<br>
 *
 * 背景画像と文字、フォーカス枠で構成される。
 *
 */
public class NaviBarButton extends TextView {
	/** 背景の種類. */
	protected int backgroundKind = 0;
	/** 押された時の背景図. */
	protected static Drawable pressedDrawable;
	/** 通常時の背景図. */
	protected static Drawable normalDrawable;
	/** 無効時の背景図 */
	protected static Drawable disabledDrawable;

	/** タグ. */
	protected String tag = null;
	/** 操作が完了したか. */
	protected boolean released = true;
	
	/** Buttonの押下状態. */
	protected boolean pressed = false;
	/** Buttonのフォーカス状態. */
	protected boolean focused = false;

	/**
	 * Label width in pixels from the last drawLabel call, rounded to an int.
	 */
	protected int textWidth = 0;

	/** フォーカス枠の角丸半径. */
	protected final float cornerRadius = 8.0F;
	/** フォーカス枠のPaint. */
	protected Paint borderPaint;
	/** 文字のPaint. */
	protected Paint textPaint;

	/**
	 * コンストラクター.<br>
	 * xmlから生成される場合にスタイルなどの属性値を取得する。
	 *
	 * @param context
	 * @param attrs
	 */
	public NaviBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = context.getResources();

		// xml属性からスタイルを取得する
		String schema = "http://schemas.android.com/apk/res/com.veltebex.android.pianotoneslite";
		// Reads background_kind from the app namespace; -1 means the attribute is missing.
		int intValue = attrs.getAttributeIntValue(schema, "background_kind",-1);
		if (intValue != -1) {
			backgroundKind = intValue;
		}
		else {
			// backgroundKind is still 0 here, so without the attribute the kind always ends up 0.
			switch (backgroundKind) {
			case 3:
				backgroundKind = 3;
				break;
			case 2:
			case 1:
			case 0:
			default:
				backgroundKind = 0;
				break;
			}
		}
		
		// The three backgrounds are static and loaded by the first instance only. Every button of
		// this class and its subclasses shares these Drawables, so bounds are set again before
		// each draw.
		if (pressedDrawable == null) {
			pressedDrawable = res.getDrawable(R.drawable.navibar_button_0_on);
			normalDrawable = res.getDrawable(R.drawable.navibar_button_0_off);
			disabledDrawable = res.getDrawable(R.drawable.navibar_button_0_disable);
		}

		// フォーカス枠描画用Paint設定
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Paint for the focus frame. At density 2.0 the 4dp stroke is 8px wide.
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setARGB(255, 240, 120, 0);
		borderPaint.setStyle(Paint.Style.STROKE);
		// 枠の太さは4dp
		borderPaint.setStrokeWidth(4F * dm.density);

		// テキスト描画用Paint
		textPaint = new Paint();
		textPaint.setAntiAlias(true);

		// Focusable so that D-pad users can reach the button and see the focus frame.
		setFocusable(true);
	}// NaviBarButton()

	/**
	 * 押下状態を返す.
	 *
	 * @return 押下状態
	 */
	@Override
	public boolean isPressed() {
		// Returns this class's own pressed flag, not the View's, so only the touch and key
		// handlers here decide the pressed look.
		return pressed;
	}
	
	/**
	 * 描画します.<br>
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// Kind 3 draws a background only while pressed; the other kinds always draw one of the
		// three backgrounds.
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
		
		// The label is drawn last so it sits over the background and the frame.
		drawLabel(canvas, w, h);
	}

	/**
	 * 文字を中央に描画します.<br>
	 */
	protected final void drawLabel(Canvas canvas, int w, int h) {
		CharSequence text = getText();
		if (text != null) {
			float textSize = getTextSize();

			// 文字色をisEnabledかどうかで設定
			if (isEnabled()) {
				// Disabled text uses alpha 125, the same as the 0x7D used for disabled images.
				textPaint.setARGB(255, 255, 255, 255);
			}
			else {
				textPaint.setARGB(125, 255, 255, 255);
			}

			textPaint.setTextSize(textSize);
			textWidth = Math.round(textPaint.measureText(text, 0, text.length()));

			// 文字を中央に配置する座標
			int showX = 0;
			float showY = 0;
			
			// Example: w = 100 and textWidth = 40 give showX = 30. showY is the baseline: with h =
			// 48 and textSize = 20 it is 14 + 20 minus half the descent.
			showX = (w - textWidth ) / 2;
			showY = (h - textSize)/ 2F + textSize - textPaint.descent()/2F;

			// 描画開始座標（左下）を指定
			canvas.drawText(text, 0, text.length(), showX, showY, textPaint);
		}
		
	}

	/**
	 * This method is called when the focus state of this view changes.
	 *
	 * @param gainFocus true if the View has focus; false otherwise.
	 * @param direction The direction focus has moved when requestFocus() is called to give this view the focus. Values
	 * are {@link #FOCUS_UP}, {@link #FOCUS_DOWN}, {@link #FOCUS_LEFT}, and
	 * {@link #FOCUS_RIGHT}. It may not always apply, in which case use the default View.FOCUS_DOWN.
	 * @param previouslyFocusedRect The rectangle (in this View's coordinate system) that was previously highlighted.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		focused = gainFocus;
		// Any focus change clears the pressed look, so a key press cut off by a focus move does
		// not stay highlighted.
		pressed = false;
		invalidate();
	}

	/**
	 * キーボードが押された時の処理.<br>
	 *
	 * @param keyCode Code representing the pressed key.
	 * @param event The KeyEvent object that defines the pressed key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (isEnabled()) {
				pressed = true;
				released = true;
				invalidate();
			}
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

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
				invalidate();
				// An enabled key release clicks here and returns true without calling super. When
				// disabled, the case falls through to default and super handles the key.
				performClick();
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
		
		// A disabled button swallows every touch: ret stays true and super is not called.
		if (isEnabled()) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isEnabled()) {
					released = false;
					pressed = false;
					// Pressed only when the touch is inside the view bounds, edges included.
					if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
						pressed = true;
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				released = true;
				pressed = false;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Leaving the bounds ends the press for the rest of the gesture, because released
				// is set and later moves are skipped.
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

			// Super still receives every event, so the click on release comes from the View's own
			// handling.
			ret = super.onTouchEvent(event);

		}
		return ret;
	}
}
