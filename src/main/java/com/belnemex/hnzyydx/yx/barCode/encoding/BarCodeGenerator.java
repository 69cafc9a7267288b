/*
 * Turns text into black-and-white bitmaps with ZXing. Each public method asks MultiFormatWriter
 * for a BitMatrix, and toBitmap paints that matrix one pixel per cell. creatBarcode can also
 * reserve a strip below the bars and write the contents in it.
 */
package com.belnemex.hnzyydx.yx.barCode.encoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码和条形码图片
 */
public class BarCodeGenerator {

    public static Bitmap generateQRCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets non-ASCII content, such as Chinese, be encoded. A margin of 1 keeps a narrow
        // quiet zone around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints));
    }

    /** CODE_128条形码; displayCode为true时在条码下面写出内容 */
    public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayCode)
            throws WriterException {
        // The text size is 14sp in pixels, and the bars get the height minus 1.5 text sizes. With
        // scaledDensity 2, textSize is 28, so a height of 200 leaves 158 for the bars. With
        // displayCode false, textSize is 0 and the bars take the full height.
        int textSize = displayCode ? (int) (14 * context.getResources().getDisplayMetrics().scaledDensity) : 0;
        Bitmap bars = toBitmap(new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width,
                height - textSize * 3 / 2, null));
        if (!displayCode) {
            return bars;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bars, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits a quarter of the text size above the bottom edge: 193 when the height
        // is 200 and the text size is 28.
        canvas.drawText(contents, width / 2f, height - textSize / 4f, paint);
        // The bars are already drawn onto result, so their memory can be freed.
        bars.recycle();
        return result;
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set cells become black. Rows are stored one after another, so cell (x, y) is at
                // index y*width+x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
