/*
 * Feeds a list view of discovery articles from a list of DiscoveryDetail. getView reuses the row
 * it is given, or inflates a new one and attaches a ViewHolder, and filldata then writes the
 * title, date with author, read and comment counts, subtitle and thumbnail. Thumbnails come from
 * ImageDownloader. A bitmap it returns is shown at once; otherwise a placeholder appears, and the
 * listener's onSuccess calls notifyDataSetChanged so every row binds again.
 */
package com.belnemex.hnzyydx.schooldiscovery.adapter;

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

public class DiscoveryListVeiwAdapter extends BaseAdapter{

	private Context mContext;
	private List<DiscoveryDetail> mNewsList;
	
	public DiscoveryListVeiwAdapter(Context context){
		mContext=context;
		mNewsList=new ArrayList<DiscoveryDetail>();
	}
	
	/**
	 * Keeps the given list reference as is and redraws the list.
	 */
	public void setNewsData(List<DiscoveryDetail> newsList){
		mNewsList=newsList;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Only initView sets the tag, and every row it builds gets one, so a recycled row
			// always carries its ViewHolder.
			convertView=initView();
		}
		// The holder saves repeated findViewById lookups on each bind.
		ViewHolder holder=(ViewHolder)convertView.getTag();
		filldata(holder,position);
		return convertView;
	}

	private View initView(){
		View v=LayoutInflater.from(mContext).inflate(R.layout.xyfx_adapter_discovery, null);
	
		ViewHolder holder=new ViewHolder();
		holder.mNewsImage=(ImageView)v.findViewById(R.id.adapter_news_img);
		holder.mNewsTitle=(TextView)v.findViewById(R.id.adapter_news_title);
		holder.mNewsReadCount=(TextView)v.findViewById(R.id.adapter_read_count);
		holder.mDiscoveryDetail=(TextView)v.findViewById(R.id.adapter_news_detail);
		holder.mNewsTime=(TextView)v.findViewById(R.id.adapter_news_time);
		holder.mNewsCommentCount=(TextView)v.findViewById(R.id.adapter_comment_count);
		v.setTag(holder);
		
		return v;
	}
	
	private void filldata(ViewHolder holder,int position){
		DiscoveryDetail detail=getItem(position);
		holder.mNewsTitle.setText(StringUtils.getLegalString(detail.title));
		
		// Rewrites updateTime from the full timestamp pattern to month and day only, then shows
		// the author after it.
		String time=DateUtils.getDateTrans("yyyy-MM-dd hh:mm:ss", "MM-dd", StringUtils.getLegalString(detail.updateTime));
		String author=StringUtils.getLegalString(detail.author);
		holder.mNewsTime.setText(time+" "+author);
		// The counts are inserted into format strings from resources.
		holder.mNewsReadCount.setText(mContext.getString(R.string.read_count, detail.hits));
		holder.mNewsCommentCount.setText(mContext.getString(R.string.comment_count, detail.commentCount));
		holder.mDiscoveryDetail.setText(StringUtils.getLegalString(detail.subTitle));
		loadImage(holder, position);
	}
	
	private void loadImage(ViewHolder holder,int position){
		// Both sizes come from dimension resources in pixels and size the downloaded image to the
		// row's image view.
		int imageWidth=mContext.getResources().getDimensionPixelSize(R.dimen.adapter_image_width);
		int ImageHeight=mContext.getResources().getDimensionPixelSize(R.dimen.adapter_image_height);
		// A new downloader and listener are made on every bind of every row.
		ImageDownloader download=new ImageDownloader(mContext,ImageDownloader.ImageType.NEWS,imageWidth,ImageHeight);
		
		download.setOnDownloadListener(new DownloadLisetener());
		
		Bitmap bm=download.downloadImage(getItem(position).thumbnail);
		// A loaded image fills the view with CENTER_CROP on white. The placeholder keeps its own
		// size with CENTER_INSIDE on light grey.
		if (bm != null) {
			holder.mNewsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.mNewsImage.setImageBitmap(bm);
			holder.mNewsImage.setBackgroundColor(Color.WHITE);
		} else {
			holder.mNewsImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.mNewsImage.setImageResource(R.drawable.ic_default_load);
			holder.mNewsImage.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}
	}
	
	private class DownloadLisetener implements ImageDownloader.onDownloadListener{

		@Override
		public void onSuccess(Bitmap bitmap) {
			// Rebinds all visible rows, so a row whose image just finished loading can now show
			// it.
			notifyDataSetChanged();
		}

		@Override
		public void onFailed() {
			
		}
		
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag.
	 */
	private class ViewHolder{
		public ImageView mNewsImage;
		public TextView mNewsTitle;
		public TextView mNewsReadCount;
		public TextView mDiscoveryDetail;
		public TextView mNewsTime;
		public TextView mNewsCommentCount;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public DiscoveryDetail getItem(int position) {
		// Returns null for a null or empty list and for any position at or past the end.
		if(mNewsList!=null&&mNewsList.size()>0&&mNewsList.size()>position){
			return mNewsList.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

}
