/*
 * Backs a list of discovery articles, where each row shows a title, a subtitle, the date with the
 * author, read and comment counts, and a thumbnail. setNewsData swaps in the whole list and
 * refreshes it. getView reuses a recycled row or inflates one that keeps its ViewHolder as the
 * view's tag, then filldata binds the item at that position. loadImage asks ImageDownloader for
 * the thumbnail on every bind and shows a grey placeholder when no bitmap comes back. The download
 * listener's success callback refreshes the whole list, so the rows are bound again.
 */
package com.belnemex.hnzyydx.profile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.utils.DateUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.framework.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class ProfileListVeiwAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount is zero before any data arrives; setNewsData keeps the caller's
	 * list itself, so changes made to it later show at the next refresh.
	 */
	private List<DiscoveryDetail> mNewsList;

	public ProfileListVeiwAdapter(Context context) {
		mContext = context;
		mNewsList = new ArrayList<DiscoveryDetail>();
	}

	/**
	 * 更新adapter状态
	 * 
	 * @param list
	 *            列表信息
	 */
	public void setNewsData(List<DiscoveryDetail> list) {
		mNewsList = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public DiscoveryDetail getItem(int position) {

		// Returns null for any position at or past the end of the list, or when the list is null
		// or empty.
		return mNewsList != null && mNewsList.size() > 0
				&& mNewsList.size() > position ? mNewsList.get(position) : null;
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing row is inflated; a recycled convertView already carries its
			// ViewHolder as its tag, so no lookups by id are repeated.
			convertView = initView();
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		filldata(viewHolder, position);
		return convertView;
	}

	private View initView() {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.xyfx_adapter_discovery, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mNewsImage = (ImageView) convertView
				.findViewById(R.id.adapter_news_img);
		viewHolder.mNewsTitle = (TextView) convertView
				.findViewById(R.id.adapter_news_title);
		viewHolder.mNewsReadCount = (TextView) convertView
				.findViewById(R.id.adapter_read_count);
		viewHolder.mDiscoveryDetail = (TextView) convertView
				.findViewById(R.id.adapter_news_detail);
		viewHolder.mNewsTime = (TextView) convertView
				.findViewById(R.id.adapter_news_time);
		viewHolder.mNewsCommentCount = (TextView) convertView
				.findViewById(R.id.adapter_comment_count);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private void filldata(ViewHolder viewHolder, int position) {
		DiscoveryDetail detail = getItem(position);
		viewHolder.mNewsTitle.setText(StringUtils.getLegalString(detail.title));
		// Reformats updateTime from the full timestamp pattern to the month-day pattern before the
		// author is appended after a single space.
		String dateString = DateUtils.getDateTrans("yyyy-MM-dd hh:mm:ss",
				"MM-dd", StringUtils.getLegalString(detail.updateTime));
		String author = StringUtils.getLegalString(detail.author);
		viewHolder.mNewsTime.setText(dateString + " " + author);
		// hits and commentCount fill the format arguments of the read_count and comment_count
		// string resources.
		viewHolder.mNewsReadCount.setText(mContext.getString(
				R.string.read_count, detail.hits));
		viewHolder.mNewsCommentCount.setText(mContext.getString(
				R.string.comment_count, detail.commentCount));
		viewHolder.mDiscoveryDetail.setText(StringUtils.getLegalString(detail.subTitle));
		loadImage(viewHolder, position);
	}

	private void loadImage(ViewHolder viewHolder, int position) {
		int imageWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.adapter_image_width);
		int ImageHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.adapter_image_height);

		// A new downloader is built on each bind, with the news image type and the row image's
		// pixel size taken from the dimension resources.
		ImageDownloader download = new ImageDownloader(mContext,
				ImageDownloader.ImageType.NEWS, imageWidth, ImageHeight);
		download.setOnDownloadListener(new DownloadLisetener());
		Bitmap bitmap = download.downloadImage(getItem(position).thumbnail);
		// A returned bitmap is cropped to fill the view on white; with no bitmap, the default icon
		// is centred on light grey until a later bind gets one.
		if (bitmap != null) {
			viewHolder.mNewsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.mNewsImage.setImageBitmap(bitmap);
			viewHolder.mNewsImage.setBackgroundColor(Color.WHITE);
		} else {
			viewHolder.mNewsImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.mNewsImage.setImageResource(R.drawable.ic_default_load);
			viewHolder.mNewsImage.setBackgroundColor(Color
					.parseColor("#f0f0f0"));
		}
	}

	private class DownloadLisetener implements ImageDownloader.onDownloadListener {
		@Override
		public void onSuccess(Bitmap bitmap) {
			// Refreshing the whole list re-runs getView for the visible rows, which calls
			// downloadImage again for each of their thumbnails.
			notifyDataSetChanged();
		}

		@Override
		public void onFailed() {
		}
	}

	private class ViewHolder {
		public ImageView mNewsImage;
		public TextView mNewsTitle;
		public TextView mNewsReadCount;
		public TextView mNewsTime;
		public TextView mNewsCommentCount;
		public TextView mDiscoveryDetail;
	}
}
