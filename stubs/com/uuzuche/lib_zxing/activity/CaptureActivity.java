// Stand-in for the QR scanner library's scan screen (com.uuzuche.lib_zxing.activity.CaptureActivity).
// Written for this project from its callers. The phone camera is a device, so the picture it would
// see is read from the image file named by Java system property "zxing.capture.file".
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Decodes the captured picture with ZXing and finishes at once with RESULT_OK: extras int
 * "result_type" 1 and String "result_string" for a code found, or "result_type" 2 when the file is
 * missing or unreadable or holds no code.
 */
public class CaptureActivity extends Activity {

    public static final String CAPTURE_FILE_PROPERTY = "zxing.capture.file";
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library's scan screen keeps its camera preview running and decoding frames until a
        // code is found; here onCreate decodes one picture and finishes at once, so a missing or
        // code-free picture still returns RESULT_OK with result_type 2.
        String text = decode(System.getProperty(CAPTURE_FILE_PROPERTY));
        Bundle bundle = new Bundle();
        if (text != null) {
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, text);
        } else {
            bundle.putInt(RESULT_TYPE, RESULT_FAILED);
            bundle.putString(RESULT_STRING, "");
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the text of the code in the image file, or null.
     */
    private static String decode(String path) {
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(bitmap, hints);
            return result.getText();
        } catch (Exception e) {
            // ZXing's NotFoundException and friends, and unreadable files, mean nothing was scanned.
            return null;
        }
    }
}
