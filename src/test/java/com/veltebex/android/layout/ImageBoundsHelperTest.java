package com.veltebex.android.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBoundsHelperTest {

    @Test
    public void fitsImagesIntoTheirBoxCenteredKeepingTheirRatio() {
        // Larger than the box: shrunk to its width, centered in its height.
        assertEquals(new Rect(0, 4, 48, 36), ImageBoundsHelper.fitRect(480, 320, 48, 40, false));
        // Smaller: kept as it is, or grown to the box's height when asked.
        assertEquals(new Rect(12, 12, 36, 28), ImageBoundsHelper.fitRect(24, 16, 48, 40, false));
        // Scaled by 90 / 50 = 1.8, the image is 576 wide. That leaves (728 - 576) / 2 = 76 on each
        // side, so it ends at 76 + 576 = 652.
        assertEquals(new Rect(76, 0, 652, 90), ImageBoundsHelper.fitRect(320, 50, 728, 90, true));
        // A box not laid out yet has no bounds.
        assertNull(ImageBoundsHelper.fitRect(24, 16, 0, 40, false));
    }
}
