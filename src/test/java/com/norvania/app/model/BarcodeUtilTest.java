/*
 * Checks BarcodeUtil's EAN-13 number check and its barcode drawing. checkSum must accept a
 * 13-digit string only when the last digit is the right check digit. genBarcode must put a bitmap
 * into the ImageView only for a valid number, sized from the barcode dimension resources.
 * Robolectric supplies the Android context, views and resources on the JVM.
 */
package com.norvania.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norvania.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeUtilTest {

    @Test
    public void checkSumTakesOnlyTheEan13CheckDigit() {
        // By EAN-13 weighting, the first twelve digits weigh 1,3,1,3… and sum to 89, so the check
        // digit is 90 − 89 = 1.
        assertTrue(BarcodeUtil.INSTANCE.checkSum("4006381333931"));
        for (int digit = 0; digit <= 9; digit++) {
            // Each of the nine other last digits must fail, so the check cannot pass by ignoring
            // the last digit.
            if (digit != 1) assertFalse(BarcodeUtil.INSTANCE.checkSum("400638133393" + digit));
        }
        // Twelve digits must fail even though they are the valid prefix, so the length is checked
        // too.
        assertFalse(BarcodeUtil.INSTANCE.checkSum("400638133393"));
        assertFalse(BarcodeUtil.INSTANCE.checkSum("40063813339a1"));
    }

    @Test
    public void bitmapIsMadeForAValidNumberOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView image = new ImageView(context);
        BarcodeUtil.INSTANCE.genBarcode("4006381333932", image, context);
        // The view is new, so an invalid number must leave it with no drawable at all.
        assertNull(image.getDrawable());

        // The same view is reused, so the drawable read next can only come from the valid number.
        BarcodeUtil.INSTANCE.genBarcode("4006381333931", image, context);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals((int) context.getResources().getDimension(R.dimen.width_barcode), bitmap.getWidth());
        assertEquals((int) context.getResources().getDimension(R.dimen.height_barcode), bitmap.getHeight());
        int y = bitmap.getHeight() / 2;
        // The middle row must start white, so bars do not begin at the left edge.
        assertEquals(Color.WHITE, bitmap.getPixel(0, y));
        boolean bar = false;
        // One black pixel anywhere on the middle row is enough to show that bars were drawn.
        for (int x = 0; x < bitmap.getWidth(); x++) bar |= bitmap.getPixel(x, y) == Color.BLACK;
        assertTrue(bar);
    }
}
