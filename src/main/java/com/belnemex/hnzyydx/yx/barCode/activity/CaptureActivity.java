/*
 * Holds the camera while the screen is resumed and sends each preview frame through a ZXing
 * reader. On the first frame that decodes, it releases the camera, opens InfoConfrimActivity with
 * the decoded text and the mission code it was started with, and finishes. A null mCamera means no
 * camera is held: onResume opens it, and releaseCamera, called from onPause, after a failure or
 * after a decode, frees it. surfaceCreated attaches the preview surface whenever it arrives while
 * a camera is open.
 */
package com.belnemex.hnzyydx.yx.barCode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.yx.activity.InfoConfrimActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描学生的二维码或条形码: 解码摄像头的预览帧, 读到考号后打开InfoConfrimActivity
 * (带上任务KEY_MISSION_CODE和考号KEY_EXAMINEE_NUMBER), 然后关闭
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The caller must put the mission code under this key. It is copied unchanged into the next
     * screen's intent.
     */
    public static final String KEY_MISSION_CODE = "missionCode";
    public static final String KEY_EXAMINEE_NUMBER = "examineeNumber";

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private Camera mCamera;
    private SurfaceHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yx_activity_capture);
        mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mHolder.addCallback(this);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null on a device without a back camera. The next call then
            // throws, and the catch block below handles that case like any other open failure.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("CaptureActivity", "camera: " + e);
            // Releasing here frees whatever was opened, so the next onResume can try again.
            releaseCamera();
            ToastUtils.showToast(this, R.string.camera_not_available);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity is paused, so it is never held while the
        // screen is in the background.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so that no frame reaches onPreviewFrame after the
            // camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is read as a luminance plane of the full preview size with no crop. False
        // means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // The reset runs whether or not decoding succeeded, so no state carries over to the
            // next frame.
            mReader.reset();
        }
        // Releasing before starting the next screen stops further frames, so a second decode
        // cannot launch it again.
        releaseCamera();
        Intent intent = new Intent(this, InfoConfrimActivity.class);
        // If the launching intent lacks the mission code, null is passed on.
        intent.putExtra(KEY_MISSION_CODE, getIntent().getStringExtra(KEY_MISSION_CODE));
        intent.putExtra(KEY_EXAMINEE_NUMBER, result.getText());
        startActivity(intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera failed to open, there is nothing to attach the surface to.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (java.io.IOException e) {
                Log.e("CaptureActivity", "preview: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
