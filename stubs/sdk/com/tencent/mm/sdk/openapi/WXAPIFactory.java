// Stand-in for the WeChat SDK (libammsdk), which no registry serves: only the members the app calls.
// WeChat counts as installed when the package com.tencent.mm is; its version code is the API level it
// supports. sendReq hands nothing to another app: it logs what it would hand to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    public static final String TAG = "WXAPI";
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * checkSignature is ignored here, whereas in the WeChat SDK a true value makes the API check
     * the signature of the installed WeChat before using it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredId = appId;

            @Override
            public boolean registerApp(String id) {
                // This only stores the id, whereas the SDK's registerApp also registers the app
                // with the installed WeChat.
                mRegisteredId = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                return getWXAppSupportAPI() > 0;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @SuppressWarnings("deprecation")
            @Override
            public int getWXAppSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                StringBuilder sb = new StringBuilder("app ").append(mRegisteredId)
                        .append(" transaction ").append(req.transaction);
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req message = (SendMessageToWX.Req) req;
                    sb.append(" scene ").append(message.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
                            .append(" title ").append(message.message.title)
                            .append(" description ").append(message.message.description)
                            .append(" thumb ").append(message.message.thumbData == null ? 0 : message.message.thumbData.length)
                            .append(" bytes");
                    if (message.message.mediaObject instanceof WXWebpageObject) {
                        sb.append(" url ").append(((WXWebpageObject) message.message.mediaObject).webpageUrl);
                    }
                }
                Log.i(TAG, sb.toString());
                return true;
            }
        };
    }
}
