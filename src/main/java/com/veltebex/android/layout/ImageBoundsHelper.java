/*
 * Computes where an image should be drawn inside a destination box so that it keeps its aspect
 * ratio and is centred. Sources larger than the box in either dimension are shrunk until both
 * sides fit. Sources smaller in both dimensions stay at their own size, or are enlarged to fit
 * when expand is set. The result is a Rect in destination coordinates, or null when dstWidth is
 * not positive.
 */
package com.veltebex.android.layout;

import android.graphics.Rect;

public final class ImageBoundsHelper {
	
	public static Rect fitRect(final int srcWidth, final int srcHeight, final int dstWidth, final int dstHeight, final boolean expand) {
		// Only the width is checked here; dstHeight is not tested.
		if (dstWidth <= 0) {
			return null;
		}
		
		int remainder = 0;
		int divisor;
		
		// Calculate a divisor from the image ratio.
		if (srcWidth > srcHeight) {
			divisor = srcWidth % srcHeight;
			if (divisor == 0) {
				divisor = srcWidth / srcHeight;
			} else {
				remainder = srcHeight % divisor;
			}
		} else if (srcWidth < srcHeight) {
			divisor = srcHeight % srcWidth;
			if (divisor == 0) {
				divisor = srcHeight / srcWidth;
			} else {
				remainder = srcWidth % divisor;
			}
		} else {
			divisor = srcWidth;
		}
		
		// Reduce the divisor further.
		if (remainder != 0) {
			divisor %= remainder;
			if (divisor == 0) {
				divisor = remainder;
			}
		}

		// The divisor cancels in the ratio widthUnit/heightUnit, which always equals
		// srcWidth/srcHeight. Example: 400x200 gives divisor 2 and units 200x100.
		final float widthUnit = (float) srcWidth / divisor;
		final float heightUnit = (float) srcHeight / divisor;

		float outWidth;
		float outHeight;

		// Each branch first scales to one side and then, if the other side overflows, rescales to
		// it. Example: 400x200 into 100x100 gives scale 0.5 and a 100x50 picture.
		if (srcWidth >= dstWidth) {
			if (srcHeight >= dstHeight) {
				if (widthUnit >= heightUnit) {
					float scale = dstWidth / widthUnit;
					outWidth = scale * widthUnit;
					outHeight = scale * heightUnit;
					if (outHeight > dstHeight) {
						scale = dstHeight / heightUnit;
						outWidth = scale * widthUnit;
						outHeight = scale * heightUnit;
					}
				} else {
					float scale = dstHeight / heightUnit;
					outWidth = scale * widthUnit;
					outHeight = scale * heightUnit;
					if (outWidth > dstWidth) {
						scale = dstWidth / widthUnit;
						outWidth = scale * widthUnit;
						outHeight = scale * heightUnit;
					}
				}
			} else {
				float scale = dstWidth / widthUnit;
				outWidth = scale * widthUnit;
				outHeight = scale * heightUnit;
				if (outHeight > dstHeight) {
					scale = dstHeight / heightUnit;
					outWidth = scale * widthUnit;
					outHeight = scale * heightUnit;
				}
			}
		} else {
			if (srcHeight >= dstHeight) {
				float scale = dstHeight / heightUnit;
				outWidth = scale * widthUnit;
				outHeight = scale * heightUnit;
				if (outWidth > dstWidth) {
					scale = dstWidth / widthUnit;
					outWidth = scale * widthUnit;
					outHeight = scale * heightUnit;
				}
			} else {
				// Example: 50x20 into 200x100 with expand gives factors 4 and 5; the smaller one,
				// 4, yields 200x80.
				if (expand) {
					float scale = (float) dstWidth / srcWidth;
					float s = (float) dstHeight / srcHeight;
					if (scale < s) {
						s = scale;
					}
					outWidth = srcWidth * s;
					outHeight = s * srcHeight;
				} else {
					outWidth = srcWidth;
					outHeight = srcHeight;
				}
			}
		}

		final Rect rcPicture = new Rect();

		// The leftover space is split evenly and truncated to int. In the 100x50 example this
		// gives top 25 and bottom 75.
		rcPicture.left = (int) ((dstWidth - outWidth) / 2.0f);
		rcPicture.top = (int) ((dstHeight - outHeight) / 2.0f);

		rcPicture.right = (int) (outWidth + rcPicture.left);
		rcPicture.bottom = (int) (outHeight + rcPicture.top);

		return rcPicture;
	}
}
