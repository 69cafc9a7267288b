/*
 * Full-screen popup that shares one discovery article through WeChat, either to a chat or to the
 * timeline through share_pyq. The constructor inflates the layout and wires one click listener to
 * the backdrop, the cancel button and both share targets. setNewsData must be called before a
 * share target is tapped, because both share paths and fillWenxinContent read mDetail's id, title,
 * subtitle and thumbnail. Each share first checks that WeChat is installed and recent enough. It
 * then builds a SendMessageToWX request whose message links to the article's web page and hands it
 * to the WeChat SDK.
 */
package com.belnemex.hnzyydx.profile.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.http.impl.UrlFactory;
import com.belnemex.hnzyydx.common.utils.FilePathManager;
import com.belnemex.hnzyydx.common.utils.ImageLoader;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class SharePicker extends PopupWindow {

    private Context mContext;
    private LinearLayout mLayout;
    private Button mCancelBtn;
    private TextView mShareWeixin, mSharePyq;
    private DiscoveryDetail mDetail;

    /**
     * Prefixed to the article id to form the request's transaction tag; for example, id 42 gives
     * "discovery42".
     */
    private final String PREFIX_TRANSACTION = "discovery";

    public SharePicker(Context context) {
        mContext = context;
        initView();
        initListener();
    }

    public void setNewsData(DiscoveryDetail detail) {
        mDetail = detail;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wjy_popup_share, null);
        this.setContentView(view);
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key input such as back; with the background drawable and
        // the outside-touchable flag, a touch outside the popup can dismiss it.
        this.setFocusable(true);

        Drawable dw = mContext.getResources().getDrawable(R.drawable.shape_popupwindow);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        mLayout = (LinearLayout) view.findViewById(R.id.popup_layout);
        mCancelBtn = (Button) view.findViewById(R.id.cancel_button);
        mShareWeixin = (TextView) view.findViewById(R.id.share_weixin);
        mSharePyq = (TextView) view.findViewById(R.id.share_pyq);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mLayout.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
        mShareWeixin.setOnClickListener(listener);
        mSharePyq.setOnClickListener(listener);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The backdrop and cancel only dismiss; a share tap leaves the popup open.
            switch (v.getId()) {
                case R.id.cancel_button:
                    dismiss();
                    break;
                case R.id.popup_layout:
                    dismiss();
                    break;
                case R.id.share_weixin:
                    shareWeixin();
                    break;
                case R.id.share_pyq:
                    sharePyq();
                    break;
            }
        }
    }

    private void shareWeixin() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID");
        // Installation is checked before API support, and either failure shows a toast and sends
        // nothing.
        if (!msgApi.isWXAppInstalled()) {
            ToastUtils.showToast(mContext, R.string.weixin_not_installed);
            return;
        } else if (!msgApi.isWXAppSupportAPI()) {
            ToastUtils.showToast(mContext, R.string.weixin_verson_too_low);
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = PREFIX_TRANSACTION + mDetail.id;
        // WXSceneSession sends to a single chat, unlike the timeline scene that sharePyq uses.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        fillWenxinContent(req);
        msgApi.sendReq(req);
    }

    private void sharePyq() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID");
        if (!msgApi.isWXAppInstalled()) {
            ToastUtils.showToast(mContext, R.string.weixin_not_installed);
            return;
        } else if (!msgApi.isWXAppSupportAPI()) {
            ToastUtils.showToast(mContext, R.string.weixin_verson_too_low);
            return;
        }
        // Beyond the checks shared with shareWeixin, the timeline needs a high enough API level
        // reported by the installed WeChat.
        int wxSdkVersion = msgApi.getWXAppSupportAPI();
        // lowest WeChat API level that supports sharing to the timeline
        if (wxSdkVersion < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT) {
            // Unlike the other failures, this one shows its toast directly and for the long
            // duration.
            Toast.makeText(mContext, R.string.weixin_timeline_supported, Toast.LENGTH_LONG).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = PREFIX_TRANSACTION + mDetail.id;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        fillWenxinContent(req);
        msgApi.sendReq(req);
    }

    private void fillWenxinContent(SendMessageToWX.Req req) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared object is a link to the article's content URL, built from its id.
        webpage.webpageUrl = UrlFactory.getArticleContentUrl(mDetail.id);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (!StringUtils.isNullOrEmpty(mDetail.title)) {
            // Inline tokens of the form [$ee_<digits>$], such as [$ee_12$], are each replaced by
            // the expression string.
            String transitionString = mDetail.title.replaceAll("\\[\\$e{2}_\\d+\\$\\]",
                    mContext.getString(R.string.expression));
            msg.title = transitionString;
            // The description is set only when there is a title; otherwise both title and
            // description stay unset.
            msg.description = StringUtils.getLegalString(mDetail.subTitle);
        }
        if (!StringUtils.isNullOrEmpty(mDetail.thumbnail)) {
            // Only a thumbnail whose local file already exists is attached, and nothing is
            // downloaded here; otherwise the message goes out without thumbData.
            String localPath = FilePathManager.getLocalImgPath(mDetail.thumbnail,
                    ImageDownloader.ImageType.NEWS);
            File file = new File(localPath);
            if (file.exists()) {
                // The bitmap is loaded with 150 and 150 as its size arguments and without the
                // cache, then turned into the byte array that thumbData takes.
                Bitmap bitmap = ImageLoader.loadBitmapWithoutCache(localPath, 150, 150);
                msg.thumbData = ImageLoader.bitmapToByteArray(bitmap, true);
            }
        }
        // The request's message is set last, after the optional title, description and thumbnail
        // have been filled in.
        req.message = msg;
    }
}
