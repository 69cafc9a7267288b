/*
 * Shows a full-screen popup that shares the current news item to WeChat, either to a chat or to
 * the timeline. The constructor inflates the layout and binds one click listener to the backdrop,
 * the cancel button and the two share entries. A share click checks the installed WeChat app,
 * builds a request, fills it in fillWenxinContent and sends it. setNewsData must be called before
 * a share entry is tapped, because every share path reads mNewsDetail.
 */
package com.belnemex.hnzyydx.news.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.NewsDetail;
import com.belnemex.hnzyydx.common.http.impl.UrlFactory;
import com.belnemex.hnzyydx.common.utils.FilePathManager;
import com.belnemex.hnzyydx.common.utils.ImageLoader;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareNewsPicker extends PopupWindow {

    private Button mCancelBtn;
    private TextView mShareWeixin;
    private TextView mSharePyq;
    private Context mContext;
    /**
     * Share payload read by both share paths and by fillWenxinContent; its id, title, subTitle and
     * thumbnail feed the request.
     */
    private NewsDetail mNewsDetail;
    private LinearLayout mLayout;
    
    public ShareNewsPicker(Context context){
        super();
        mContext = context;
        // initView must run first, since initListener binds to the views that initView looks up.
        initView();
        initListener();
    }
    
    public void setNewsData(NewsDetail data){
        mNewsDetail = data;
    }
    
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wjy_popup_share, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        // Full-screen size lets popup_layout cover the screen, so a tap on it outside the panel
        // reaches the listener and dismisses the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        mLayout = (LinearLayout) view.findViewById(R.id.popup_layout);
        mCancelBtn = (Button) view.findViewById(R.id.cancel_button);
        mShareWeixin = (TextView) view.findViewById(R.id.share_weixin);
        mSharePyq = (TextView) view.findViewById(R.id.share_pyq);
    }
    
    private void initListener() {
        ClickListener l = new ClickListener();
        mLayout.setOnClickListener(l);
        mCancelBtn.setOnClickListener(l);
        mShareWeixin.setOnClickListener(l);
        mSharePyq.setOnClickListener(l);
    }
    
    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Both the cancel button and the backdrop layout dismiss the popup; ids not listed are
            // ignored.
            switch (v.getId()) {
            case R.id.share_weixin:
                shareWeixin();
                break;
            case R.id.share_pyq:
                sharePyq();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.popup_layout:
                dismiss();
                break;
            default:
                break;
            }
        }
        
    }
    
    private void shareWeixin(){
        // A new API handle is made on each click; checks run in order (installed, then API
        // supported), and only when both pass is a request sent.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        boolean isInstalled = api.isWXAppInstalled();
        if(!isInstalled){
            ToastUtils.showToast(mContext, R.string.weixin_not_installed);
        }
        else if(!api.isWXAppSupportAPI()){
            ToastUtils.showToast(mContext, R.string.weixin_verson_too_low);
        }
        else{
            Req req = new SendMessageToWX.Req();
            // Tags the request with the news id, e.g. id 42 gives "news42".
            req.transaction = "news" + mNewsDetail.id;
            // Session scene sends the link to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            fillWenxinContent(req);
            api.sendReq(req);
        }
    }
    
    private void sharePyq(){
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        boolean isInstalled = api.isWXAppInstalled();
        if(!isInstalled){
            ToastUtils.showToast(mContext, R.string.weixin_not_installed);
        }
        else if(!api.isWXAppSupportAPI()){
            ToastUtils.showToast(mContext, R.string.weixin_verson_too_low);
        }
        // minimum WeChat API level that supports sharing to the timeline
        else if(api.getWXAppSupportAPI() < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT){
            Toast.makeText(mContext, R.string.weixin_timeline_supported, Toast.LENGTH_LONG).show();
        }
        else{
            Req req = new SendMessageToWX.Req();
            req.transaction = "news" + mNewsDetail.id;
            // Timeline scene posts the link to the user's moments feed.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            fillWenxinContent(req);
            api.sendReq(req);
        }
    }
    
    private void fillWenxinContent(Req req){
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared object is a web page link built from the news id, so the chat shows a link
        // card.
        webpage.webpageUrl = UrlFactory.getNewsContentUrl(mNewsDetail.id);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if(!StringUtils.isNullOrEmpty(mNewsDetail.title)){
            // replace emoticon tags in the title with a plain text placeholder
            String regex = "\\[\\$e{2}_\\d+\\$\\]";
            msg.title = mNewsDetail.title.replaceAll(regex, mContext.getString(R.string.expression));
            // Description is set only when the title is non-empty, so an untitled item gets
            // neither field.
            msg.description = StringUtils.getLegalString(mNewsDetail.subTitle);
        }
        if(!StringUtils.isNullOrEmpty(mNewsDetail.thumbnail)){
            // Only an already cached local image is used; if the file is missing the message is
            // sent without thumbData and nothing is downloaded here.
            String localImgPath = FilePathManager.getLocalImgPath(mNewsDetail.thumbnail, ImageDownloader.ImageType.NEWS);
            File file = new File(localImgPath);
            if(file.exists()){
                // Bitmap is loaded within 150 by 150 bounds to keep the thumbnail bytes small.
                Bitmap bmp = ImageLoader.loadBitmapWithoutCache(localImgPath, 150, 150);
                msg.thumbData = ImageLoader.bitmapToByteArray(bmp, true);
            }
        }
        // Callers send the request right after this returns, so the message must be attached here.
        req.message = msg;       
    }
}
