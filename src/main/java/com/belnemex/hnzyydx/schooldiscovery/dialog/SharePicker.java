/*
 * Shows a full-screen popup that shares one DiscoveryDetail through the WX API, either to a chat
 * or to the timeline. setNewsData must be called before a share button is tapped, because both
 * share paths read mDetail. Each share checks that the app is installed and supports the API, and
 * the timeline also checks a minimum API level. It then builds a request whose webpage object
 * points at the article URL, with a thumbnail if a cached one exists, and sends it. Tapping the
 * backdrop or cancel dismisses the popup.
 */
package com.belnemex.hnzyydx.schooldiscovery.dialog;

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

	/**
	 * The transaction is this prefix followed by the article id; for id 42 it is "discovery42".
	 */
	private final String PREFIX_TRANSACTION = "discovery";
	private DiscoveryDetail mDetail;
	private Context mContext;
	private LinearLayout mLayout;
	private Button mCancelBtn;
	private TextView mShareWeixin;
	private TextView mSharePyq;

	public SharePicker(Context context) {
		mContext = context;
		initView();
		initListener();
	}

	public void setNewsData(DiscoveryDetail detail) {
		// The detail is stored as given and read only when a share is tapped.
		mDetail = detail;
	}

	private void initView() {
		LayoutInflater Inflater = LayoutInflater.from(mContext);
		View v = Inflater.inflate(R.layout.wjy_popup_share, null);
		setContentView(v);

		setAnimationStyle(android.R.style.Animation_Dialog);

		// Both dimensions are MATCH_PARENT, so the popup covers the screen and its root layout
		// acts as a backdrop.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// Focus, a background drawable and outside touch are set together so the popup receives
		// key events and touches outside it.
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.shape_popupwindow));
		setOutsideTouchable(true);

		mLayout = (LinearLayout) v.findViewById(R.id.popup_layout);
		mCancelBtn = (Button) v.findViewById(R.id.cancel_button);

		mShareWeixin = (TextView) v.findViewById(R.id.share_weixin);
		mSharePyq = (TextView) v.findViewById(R.id.share_pyq);

	}

	private void initListener() {
		ClickListener l = new ClickListener();
		// The root layout shares the listener, so tapping the backdrop dismisses the popup just as
		// cancel does.
		mLayout.setOnClickListener(l);
		mCancelBtn.setOnClickListener(l);
		mShareWeixin.setOnClickListener(l);
		mSharePyq.setOnClickListener(l);
	}

	private void shareWeixin() {
		final IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WEIXIN_APP_ID");
		if (!api.isWXAppInstalled()) {
			ToastUtils.showToast(mContext, R.string.weixin_not_installed);
			return;
		}

		if (!api.isWXAppSupportAPI()) {
			ToastUtils.showToast(mContext, R.string.weixin_verson_too_low);
			return;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = PREFIX_TRANSACTION + mDetail.id;
		// WXSceneSession sends to a single chat. sharePyq uses WXSceneTimeline instead.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		fillWenxinContent(req);
		api.sendReq(req);
		return;
	}

	private void sharePyq() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WEIXIN_APP_ID");
		if (!api.isWXAppInstalled()) {
			ToastUtils.showToast(mContext, R.string.weixin_not_installed);
			return;
		}

		if (!api.isWXAppSupportAPI()) {
			ToastUtils.showToast(mContext, R.string.weixin_verson_too_low);
			return;
		}

		// Timeline sharing needs a higher API level than a chat share. Below it, a long toast is
		// shown and nothing is sent.
		if (api.getWXAppSupportAPI() < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT) {
			Toast.makeText(mContext, R.string.weixin_timeline_supported,
					Toast.LENGTH_LONG).show();
			return;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = PREFIX_TRANSACTION + mDetail.id;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		fillWenxinContent(req);
		api.sendReq(req);
	}

	private void fillWenxinContent(SendMessageToWX.Req req) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link is built from the article id alone.
		webpage.webpageUrl = UrlFactory.getArticleContentUrl(mDetail.id);

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// Title and description are set only when the title is non-empty. Tokens such as
		// "[$ee_12$]" in the title are each replaced by the expression string.
		if (!StringUtils.isNullOrEmpty(mDetail.title)) {
			String title = mDetail.title.replaceAll("\\[\\$e{2}_\\d+\\$\\]",
					mContext.getString(R.string.expression));

			msg.title = title;
			msg.description = StringUtils.getLegalString(mDetail.subTitle);
		}

		// The thumbnail is attached only if the image was already saved locally. It is loaded
		// within a 150 by 150 bound and converted to bytes, and nothing is downloaded here.
		if(!StringUtils.isNullOrEmpty(mDetail.thumbnail)){
			// 创建一个缩略图
			String path = FilePathManager.getLocalImgPath(mDetail.thumbnail,
					ImageDownloader.ImageType.NEWS);
			File bitmap = new File(path);
			if (bitmap.exists()) {
				Bitmap bmp = ImageLoader.loadBitmapWithoutCache(path, 150, 150);
				msg.thumbData = ImageLoader.bitmapToByteArray(bmp, true);
			}
		}

		req.message = msg;
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Backdrop taps fall through to cancel, and both dismiss the popup.
			case R.id.popup_layout:
			case R.id.cancel_button:
				dismiss();
				break;

			case R.id.share_weixin:
				shareWeixin();
				break;

			case R.id.share_pyq:
				sharePyq();
				break;

			default:
				break;
			}

		}

	}
}
