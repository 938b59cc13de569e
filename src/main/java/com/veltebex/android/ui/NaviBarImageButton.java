/*
 * A navigation bar button that paints a drawable, named by the custom "image" XML attribute, over
 * what NaviBarButton draws. The image is fitted into the view with ImageBoundsHelper.fitRect. It
 * is drawn at full opacity when enabled and dimmed when disabled.
 */
package com.veltebex.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.veltebex.android.layout.ImageBoundsHelper;

/**
 *
 * Webビュー・ナビゲーションバーボタン.<br>
 *
 * 画像を使ったナビバーボタン<br>
 * 背景と画像で構成される。
 *
 */
public class NaviBarImageButton extends NaviBarButton {
	
	/** 張り付けする画像. */
	protected Drawable image;
	/** 画像の表示範囲が設定済みか. */
	protected boolean boundsReady = false;

	/**
	 * コンストラクター.<br>
	 * xmlから生成される場合にスタイルなどの属性値を取得する。
	 *
	 * @param context
	 * @param attrs
	 */
	public NaviBarImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// xml属性からスタイルを取得する
		String schema = "http://schemas.android.com/apk/res/com.veltebex.android.pianotoneslite";

		// A missing attribute yields 0, which leaves image null, so onDraw draws only the base
		// button.
		int imageId = attrs.getAttributeResourceValue(schema, "image", 0);
		if (imageId != 0) {
			Resources res = context.getResources();

			image = res.getDrawable(imageId);

			boundsReady = false;
			// The view is not laid out yet during construction, so getWidth and getHeight are 0
			// here. If fitRect returns null, onDraw retries with the real size.
			Rect bounds = ImageBoundsHelper.fitRect(image.getIntrinsicWidth(), image.getIntrinsicHeight(), getWidth(), getHeight(), false);
			if (bounds != null) {
				image.setBounds(bounds);
				boundsReady = true;
			}
		}
	}// NaviBarImageButton()
	
	/**
	 * 描画します.<br>
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw paints the background, focus border and label first, so the image is drawn
		// over them.
		super.onDraw(canvas);

		if (image == null) {
			return;
		}

		if (!boundsReady) {
			Rect bounds = ImageBoundsHelper.fitRect(image.getIntrinsicWidth(), image.getIntrinsicHeight(), getWidth(), getHeight(), false);
			if (bounds == null) {
				return;
			}
			image.setBounds(bounds);
			boundsReady = true;
		}
		
		// 有効状態に応じて透明度を設定
		if (isEnabled()) {
			image.setAlpha(0xFF);
		}
		else {
			// 0x7D (125 of 255) dims the image for a disabled button.
			image.setAlpha(0x7D);
		}
		image.draw(canvas);

	}// onDraw()
	
}
