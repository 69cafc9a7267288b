/*
 * Full-screen popup that shows the name of a finished registration item, set through
 * setMissionName, and closes when the user taps either the backdrop layout or the OK button. The
 * layout is inflated and wired once in the constructor, so the text view exists before
 * setMissionName can be called.
 */
package com.belnemex.hnzyydx.yx.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * 报到完成对话框，在收到推送消息之后弹出
 *
 */
public class CompleteDialog extends PopupWindow {
    
    private Context mContext;
    private TextView mMissionText;
    private LinearLayout mLinearLayout;
    private Button mOKButton;
    
    public CompleteDialog(Context context) {
        mContext = context;
        initView();
    }
    
    /**
     * 设置报到项目名称
     * 
     * @param name
     */
    public void setMissionName(String name) {
        // Relies on initView having run in the constructor, which is what makes mMissionText
        // non-null here.
        mMissionText.setText(name);
    }
    
    private void initView() {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.yx_dialog_misson_complete, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // Being focusable with a background drawable and outside touches enabled lets the popup
        // take taps and the back key and close on touches outside it.
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        
        mLinearLayout = (LinearLayout)view.findViewById(R.id.back_Layout);
        mMissionText = (TextView)view.findViewById(R.id.action_title);
        mOKButton = (Button)view.findViewById(R.id.complete_btn);
        // One listener serves both views, and every click just dismisses.
        ClickListener clickListener = new ClickListener();
        mLinearLayout.setOnClickListener(clickListener);
        mOKButton.setOnClickListener(clickListener);
    }
    
    private class ClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
