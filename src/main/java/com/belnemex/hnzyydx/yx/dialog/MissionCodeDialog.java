/*
 * Full-screen popup that renders the logged-in user's testNo as both a QR code and a barcode. The
 * login detail is read from local storage once at construction. The bitmaps are built fresh each
 * time one of the three show methods runs, and they are cleared and recycled in dismiss, so the
 * images hold memory only while the popup is visible. Tapping the backdrop layout dismisses it.
 */
package com.belnemex.hnzyydx.yx.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.yx.barCode.encoding.BarCodeGenerator;

/**
 * 显示报到证件号码
 *
 */
public class MissionCodeDialog extends PopupWindow {
    
    private Context mContext;
    private LinearLayout mLinearLayout;
    private ImageView mQRCode;
    private ImageView mBarcode;
    private LoginResultDetail mLoginDetail;
    private Bitmap mCodeBitmap;
    private Bitmap mBarcodeBitmap;
    
    public MissionCodeDialog(Context context) {
        mContext = context;
        initView();
        // Loaded once here, so a testNo saved after this dialog is created is not used until a new
        // instance is made.
        mLoginDetail = UserInfomationManager.loadLocalInfomation(mContext);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.PopupWindow#showAtLocation(android.view.View, int, int, int)
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Codes are generated after the window is shown, on the calling thread; each show override
        // follows this same order.
        buildQrCode();
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#showAsDropDown(android.view.View)
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        buildQrCode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.PopupWindow#showAsDropDown(android.view.View, int, int)
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        buildQrCode();
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#dismiss()
     */
    @Override
    public void dismiss() {
        // Images are detached from the ImageViews before recycling so the views never draw a
        // recycled bitmap; the fields are nulled so a second dismiss skips recycling.
        super.dismiss();
        mQRCode.setImageBitmap(null);
        if (mCodeBitmap != null) {
            mCodeBitmap.recycle();
            mCodeBitmap = null;
        }
        mBarcode.setImageBitmap(null);
        if (mBarcodeBitmap != null) {
            mBarcodeBitmap.recycle();
            mBarcodeBitmap = null;
        }
    }
    
    private void buildQrCode() {
        try {
            // With no test number there is nothing to encode, so both images are left blank.
            if (StringUtils.isNullOrEmpty(mLoginDetail.testNo)) {
                return;
            }
            // The QR code side length comes from a dimension resource converted to whole pixels.
            mCodeBitmap = BarCodeGenerator.generateQRCode(mLoginDetail.testNo, mContext
                    .getResources().getDimensionPixelOffset(R.dimen.misson_code_image_size));
            mQRCode.setImageBitmap(mCodeBitmap);
            // Barcode width and height come from two separate dimension resources.
            mBarcodeBitmap = BarCodeGenerator.creatBarcode(mContext, mLoginDetail.testNo, mContext
                    .getResources().getDimensionPixelOffset(R.dimen.barcode_width), mContext
                    .getResources().getDimensionPixelOffset(R.dimen.barcode_height), true);
            mBarcode.setImageBitmap(mBarcodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_dialog_misson_qrcode, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        
        mLinearLayout = (LinearLayout)view.findViewById(R.id.back_Layout);
        mQRCode = (ImageView)view.findViewById(R.id.qr_code_image);
        mBarcode = (ImageView)view.findViewById(R.id.barcode_image);
        // Only the backdrop layout closes this dialog; it has no button of its own.
        mLinearLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
