/*
 * Banner view that draws one of two locale-dependent images and opens the ad URL in a viewer when
 * tapped. The constructor picks the Japanese pair when the default locale's country is JP and
 * sizes both images to their intrinsic size. alignRight or fitWidth later move both images, and
 * setAlternate chooses which one onDraw paints.
 */
package com.veltebex.android.ui.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltebex.android.layout.ImageBoundsHelper;
import com.veltebex.android.pianotoneslite.R;

import java.util.Locale;

/**
 * 広告View。
 */
public class AdsView extends View {
    private boolean alternate = false;

    private boolean blackBackground = false;

    private Drawable primaryDrawable;
    private Drawable secondaryDrawable;

    /**
     * While fixedWidth is zero, onMeasure uses the default measurement. fitWidth sets both fields
     * to pin the view's size.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources r = context.getResources();

        if (Locale.getDefault().getCountry().equals("JP")) {
            primaryDrawable = r.getDrawable(R.drawable.ad_landscape_jp);
            secondaryDrawable = r.getDrawable(R.drawable.ad_landscape_jp_2);
        } else {
            primaryDrawable = r.getDrawable(R.drawable.ad_landscape);
            secondaryDrawable = r.getDrawable(R.drawable.ad_landscape_2);
        }

        primaryDrawable.setBounds(
                0,
                0,
                primaryDrawable.getIntrinsicWidth(),
                primaryDrawable.getIntrinsicHeight());

        secondaryDrawable.setBounds(
                0,
                0,
                secondaryDrawable.getIntrinsicWidth(),
                secondaryDrawable.getIntrinsicHeight());
    }

    /**
     * Reports the primary image's intrinsic height and ignores any bounds that fitWidth set.
     */
    public final int getAdHeight() {
        return primaryDrawable.getIntrinsicHeight();
    }

    /**
     * Shifts both images so their right edge sits at width. For example, width 800 with a 480-wide
     * image gives left 320. When the image is at least as wide as width, nothing moves.
     */
    public final void alignRight(final int width) {
        final int px = width - primaryDrawable.getIntrinsicWidth();
        if (px > 0) {
            primaryDrawable.setBounds(
                    px,
                    0,
                    width,
                    primaryDrawable.getIntrinsicHeight());

            secondaryDrawable.setBounds(
                    px,
                    0,
                    width,
                    primaryDrawable.getIntrinsicHeight());
        }
    }

    /**
     * Passes the intrinsic size, right and a 90 pixel height to ImageBoundsHelper.fitRect and
     * applies the result to both images. It also pins the view to targetWidth by 90 and requests a
     * layout, so that onMeasure uses that size.
     */
    public final void fitWidth(final int targetWidth,
                               final int right) {
        fixedWidth = targetWidth;
        fixedHeight = 90;

        Rect bounds = ImageBoundsHelper.fitRect(
                primaryDrawable.getIntrinsicWidth(),
                primaryDrawable.getIntrinsicHeight(),
                right,
                90,
                true);

        //rightに画像を収めるために強制的に右寄せします
        int ri = right - bounds.right;
        // For example, right 600 and bounds.right 500 give ri 100, so the rect becomes left 100,
        // right 600. Left is set to ri rather than shifted by it, so the width is kept only when
        // the rect started at 0.
        if (ri > 0) {
            bounds.right = right;
            bounds.left = ri;
        }

        primaryDrawable.setBounds(bounds);
        secondaryDrawable.setBounds(bounds);

        requestLayout();
    }

    public final void setAlternate(final boolean b) {
        alternate = b;
        // invalidate makes onDraw repaint with the newly chosen image.
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        getResources().getConfiguration();
        if (alternate == false) {
            // With blackBackground set, only the background colour changes and no image is drawn.
            if (blackBackground) {
                setBackgroundColor(Color.BLACK);
            } else {
                primaryDrawable.draw(canvas);
            }
        } else {
            if (blackBackground) {
                setBackgroundColor(Color.BLACK);
            } else {
                secondaryDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        if (fixedWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(fixedWidth, fixedHeight);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final Context context = getContext();

        // Every event is consumed so the view keeps receiving the gesture, but only ACTION_UP
        // opens the link.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }

        try {
            final Intent i = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(context.getText(R.string.ad_url).toString()));
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) context).getApplicationContext().
                    startActivity(i);
        } catch (Throwable t) {
            //何もする必要はない。
        }

        return true;
    }
}
