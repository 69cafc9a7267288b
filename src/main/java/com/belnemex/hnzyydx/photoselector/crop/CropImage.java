/*
 * onCreate decodes the image named by the intent's data URI into mBitmap and shows it. save, the
 * only later reader of mBitmap, computes the centred crop from the aspect extras (1:1 when
 * absent), scales it and writes it at JPEG quality 90. A failed decode or the cancel button ends
 * with RESULT_CANCELED; a successful write returns the output URI as data.
 */
package com.belnemex.hnzyydx.photoselector.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.CloseableObjectUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片: 显示setData给的图片, 保存时取中间aspectX:aspectY的部分, 缩放为outputX*outputY,
 * 以JPEG写入"output", 返回RESULT_OK; 取消返回RESULT_CANCELED
 */
public class CropImage extends Activity {

    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        mBitmap = decode(getIntent().getData());
        // Open or decode failures yield null here, ending at once with RESULT_CANCELED before any
        // button is wired.
        if (mBitmap == null) {
            ToastUtils.showToast(this, R.string.image_load_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mBitmap);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.save_photo_view) {
                    save();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };
        findViewById(R.id.save_photo_view).setOnClickListener(listener);
        findViewById(R.id.cancel_button).setOnClickListener(listener);
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            CloseableObjectUtils.close(in);
        }
    }

    private void save() {
        Intent intent = getIntent();
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        int width = mBitmap.getWidth();
        // Example: a 400x300 image at 1:1 gives height 400, which is over 300, so height becomes
        // 300 and width 300; the crop then starts at x 50, y 0.
        int height = width * aspectY / aspectX;
        if (height > mBitmap.getHeight()) {
            height = mBitmap.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2,
                (mBitmap.getHeight() - height) / 2, width, height);
        // Without outputX/outputY the crop's own size is kept.
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width),
                intent.getIntExtra("outputY", height), true);
        Uri output = intent.getParcelableExtra("output");
        OutputStream out = null;
        try {
            // A URI with no scheme or the file scheme is written by path; other URIs, such as
            // content ones, go through the content resolver.
            out = output.getScheme() == null || "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // RESULT_OK is set only after compress returns without an IOException; finish follows
            // either way.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            ToastUtils.showToast(this, R.string.image_upload_failed);
            setResult(RESULT_CANCELED);
        } finally {
            CloseableObjectUtils.close(out);
        }
        finish();
    }
}
