/*
 * Confirmation dialog with a message and confirm and cancel buttons. Both buttons dismiss it, and
 * only confirm then notifies the listener set through setOnConfirmClikListener. setMessage works
 * before or after show, because the text view is already found in the constructor.
 */
package com.belnemex.hnzyydx.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * 提示框: 一段信息, 确定和取消
 */
public class CustomerAlterDialog extends Dialog {

    public interface OnConfirmClickListener {
        void Onclick();
    }

    private final TextView mMessageView;
    /**
     * Optional; while it is null, confirm only dismisses the dialog.
     */
    private OnConfirmClickListener mOnConfirmClickListener;

    public CustomerAlterDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_delete);
        mMessageView = (TextView) findViewById(R.id.delete_message_text);
        Button confirm = (Button) findViewById(R.id.confirm_button);
        Button cancel = (Button) findViewById(R.id.cancel_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener can open
                // another dialog or finish the activity without this one still showing.
                dismiss();
                if (mOnConfirmClickListener != null) {
                    mOnConfirmClickListener.Onclick();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnConfirmClikListener(OnConfirmClickListener listener) {
        mOnConfirmClickListener = listener;
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
