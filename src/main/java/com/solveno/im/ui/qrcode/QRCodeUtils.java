package com.solveno.im.ui.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.solveno.im.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR codes: the content is encoded off the main thread, the logo (if any) is drawn in the
 * middle, and the PNG is written to the app's temp (cache) directory. The callback gets the content
 * and the file path on the main thread; it is not called when no QR code could be made.
 */
public class QRCodeUtils {

    private static final int SIZE = 600;

    public interface QRCodeCallback {
        void onFindQRCode(String content, String qrCodeFilePath);
    }

    public static void getQRCode(final String content, final Bitmap logo, final QRCodeCallback callback) {
        ThreadUtils.INSTANCE.runOnBackground(() -> {
            final File file = new File(System.getProperty("java.io.tmpdir"),
                    "qrcode_" + Integer.toHexString(content.hashCode()) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                createQRCode(content, logo).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (WriterException | IOException e) {
                e.printStackTrace();
                return;
            }
            ThreadUtils.INSTANCE.post(() -> callback.onFindQRCode(content, file.getAbsolutePath()));
        });
    }

    private static Bitmap createQRCode(String content, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High error correction so the code still reads with the logo covering its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo takes a fifth of the side, on a white square a little larger.
            int side = width / 5;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            int pad = side / 10;
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(left - pad, top - pad, left + side + pad, top + side + pad, white);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }
}
