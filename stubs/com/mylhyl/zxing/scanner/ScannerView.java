// Stands in for the ZXing scanner library's ScannerView (com.mylhyl.zxing.scanner): no camera here; test hooks ScannerView.scanText(String) and scanImage(Bitmap) (decoded with ZXing) feed the resumed view.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ScannerView extends FrameLayout {
    private static ScannerView resumed;
    private OnScannerCompletionListener listener;
    private boolean lightOn;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * This and setLaserFrameTopMargin do nothing here; the library uses them for the scan-success
     * sound and the laser frame's top margin.
     */
    public void setMediaResId(int resId) {
    }

    public void setLaserFrameTopMargin(int margin) {
    }

    /**
     * Only records the flag; the library's toggleLight switches the camera's torch.
     */
    public void toggleLight(boolean on) {
        lightOn = on;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        resumed = this;
    }

    public void onPause() {
        if (resumed == this) resumed = null;
    }

    public static boolean scanText(String text) {
        return deliver(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    public static boolean scanImage(Bitmap image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
        } catch (ReaderException e) {
            result = null;
        }
        return deliver(result, image);
    }

    private static boolean deliver(Result result, Bitmap barcode) {
        ScannerView view = resumed;
        if (view == null || view.listener == null) return false;
        view.listener.onScannerCompletion(result, result == null ? null : ResultParser.parseResult(result), barcode);
        return true;
    }
}
