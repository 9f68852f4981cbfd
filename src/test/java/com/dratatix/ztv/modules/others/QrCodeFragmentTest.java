/*
 * Shows a QR code page for a sign-in address and decodes the bitmap it draws with ZXing to check
 * that it equals that address. It also checks the hint text and the visible address view. Clicking
 * the image must start WebViewActivity with the same address as its url extra.
 */
package com.dratatix.ztv.modules.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.ztv.R;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.others.views.QrCodeFragment;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrCodeFragmentTest {

    /**
     * The decoded text must match this string character for character, query included.
     */
    static final String URL = "https://api2.ztv.test/v5/box_login/?targetDeviceCode=AB12&next=/mobile/dashboard/";

    public static String decode(ImageView image) throws Exception {
        // The image must hold a BitmapDrawable; any other drawable type throws ClassCastException
        // here.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row with the stride equal to the width, the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries its
        // formats and throws NotFoundException when it finds no code.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void showsTheUrlAsQrCodeAndOpensItsPage() throws Exception {
        final QrCodeFragment page = QrCodeFragment.newInstance("Member centre", URL, "Scan to sign in", "https://hint.ztv.test/");
        PageHost host = PageHost.show(page);
        final ImageView image = (ImageView) page.getView().findViewById(R.id.qrPayImage);
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                // The code image is set after the view appears, so the test polls for a drawable.
                return image.getDrawable() != null;
            }
        });

        assertEquals(URL, decode(image));
        assertEquals("Scan to sign in", ((TextView) page.getView().findViewById(R.id.qrPayText)).getText().toString());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.qrPayUrl).getVisibility());

        page.onClick(image);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(URL, intent.getStringExtra("url"));
    }
}
