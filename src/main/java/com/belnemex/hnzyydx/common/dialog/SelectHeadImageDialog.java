/*
 * Dialog offering three choices for a head image: take a picture, pick a local picture, or cancel.
 * All three buttons go through one click handler. Every button first dismisses the dialog; the two
 * picture buttons then call their listener if one is set, and cancel only dismisses.
 */
package com.belnemex.hnzyydx.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belnemex.hnzyydx.R;

/**
 * 选择头像: 拍照, 本地图片, 取消
 */
public class SelectHeadImageDialog extends Dialog {

    public interface OnTakePictureListener {
        void onClick();
    }

    public interface OnLocalPitureListener {
        void onClick();
    }

    /**
     * Either listener may stay null; that option then just closes the dialog.
     */
    private OnTakePictureListener mOnTakePictureListener;
    private OnLocalPitureListener mOnLocalPitureListener;

    public SelectHeadImageDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_headimage);
        // One shared handler branches on the clicked view's id; cancel_button matches neither
        // branch, so after dismissing nothing more happens.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (v.getId() == R.id.take_picture && mOnTakePictureListener != null) {
                    mOnTakePictureListener.onClick();
                } else if (v.getId() == R.id.local_picture && mOnLocalPitureListener != null) {
                    mOnLocalPitureListener.onClick();
                }
            }
        };
        findViewById(R.id.take_picture).setOnClickListener(listener);
        findViewById(R.id.local_picture).setOnClickListener(listener);
        findViewById(R.id.cancel_button).setOnClickListener(listener);
    }

    public void setOnTakePictureClickListener(OnTakePictureListener listener) {
        mOnTakePictureListener = listener;
    }

    public void setOnLocalPitureClickListener(OnLocalPitureListener listener) {
        mOnLocalPitureListener = listener;
    }
}
