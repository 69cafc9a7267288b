/*
 * Modal update prompt that shows a version line and a feature description, with confirm and cancel
 * buttons. setVersionInfo and setFunctionInfo are read only once, in onCreate through initView, so
 * they must be called before the dialog is first shown; later calls do not change the text.
 * Confirm runs the registered callback and then closes the dialog; cancel only closes it.
 */
package com.belnemex.hnzyydx.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

public class UpdateDialog extends Dialog {
    private String mVersionStr;

    private String mFunctionStr;

    private Context mContext;

    private Button mConfirmBtn;

    private Button mCancelBtn;

    private TextView mVersionTextView;

    private TextView mFunctionTextView;

    private ClickListener mListener;

    private OnConfirmClickListener mOnConfirmClickListener;

    public interface OnConfirmClickListener {
        /**
         * Run when confirm is pressed, before the dialog dismisses itself.
         */
        void Onclick();
    }

    public UpdateDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initListener attaches listeners to the buttons that
        // initView looks up.
        initView();
        initListener();
    }

    public void setOnConfirmClikListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
    }

    public void setVersionInfo(String version) {
        mVersionStr = version;
    }

    public void setFunctionInfo(String functionInfo) {
        mFunctionStr = functionInfo;
    }

    private void initView() {
        setContentView(R.layout.dialog_update);
        mConfirmBtn = (Button) findViewById(R.id.confirm_button);
        mCancelBtn = (Button) findViewById(R.id.cancel_button);

        mVersionTextView = (TextView) findViewById(R.id.update_version_text);
        mFunctionTextView = (TextView) findViewById(R.id.new_function_text);

        // When no version was set, the layout's default text stays; otherwise the version is
        // filled into the update_version_info format string.
        if (mVersionStr != null) {
            mVersionTextView.setText(mContext.getString(R.string.update_version_info, mVersionStr));
        }

        if (mFunctionStr != null) {
            mFunctionTextView.setText(mFunctionStr);
        }

    }

    private void initListener() {
        mListener = new ClickListener();
        mConfirmBtn.setOnClickListener(mListener);
        mCancelBtn.setOnClickListener(mListener);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.confirm_button:
                    // With no callback registered, confirm does nothing and the dialog stays open;
                    // only cancel can then close it.
                    if (mOnConfirmClickListener != null) {
                        mOnConfirmClickListener.Onclick();
                        dismiss();
                    }
                    break;

                case R.id.cancel_button:
                    dismiss();
                    break;
            }
        }
    }

}
