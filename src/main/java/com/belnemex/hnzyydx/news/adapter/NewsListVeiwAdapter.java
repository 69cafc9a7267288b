/*
 * Binds news items to list rows: title, subtitle, publish time cut from date-time to date only,
 * and a thumbnail. Thumbnails come from ImageDownloader: a cached file is shown at once. Otherwise
 * the row shows a placeholder, and a successful download refreshes the whole list, so getView runs
 * again and finds the file in the cache.
 */
package com.belnemex.hnzyydx.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.NewsDetail;
import com.belnemex.hnzyydx.common.utils.DateUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.framework.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表: 缩略图, 标题, 摘要, 发布日期
 */
public class NewsListVeiwAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty so the list shows no rows before setNewsData.
     */
    private List<NewsDetail> mNewsList = new ArrayList<NewsDetail>();

    public NewsListVeiwAdapter(Context context) {
        mContext = context;
    }

    /** 保留列表的引用, 调用者在列表上追加数据后再次设置即可 */
    public void setNewsData(List<NewsDetail> newsList) {
        mNewsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled; every view below is reset on each call, so nothing from the
            // previous item remains.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wjy_adapter_news, null);
        }
        NewsDetail news = mNewsList.get(position);
        ((TextView) convertView.findViewById(R.id.adapter_news_title)).setText(StringUtils.getLegalString(news.title));
        ((TextView) convertView.findViewById(R.id.adapter_news_detail)).setText(StringUtils.getLegalString(news.subTitle));
        ((TextView) convertView.findViewById(R.id.adapter_news_time)).setText(DateUtils.getDateTrans(
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", StringUtils.getLegalString(news.publishTime)));
        final ImageView image = (ImageView) convertView.findViewById(R.id.adapter_news_img);
        image.setTag(news.thumbnail);
        // A new downloader per bind, sized to the row image's dimension resources.
        ImageDownloader downloader = new ImageDownloader(mContext, ImageDownloader.ImageType.NEWS,
                mContext.getResources().getDimensionPixelSize(R.dimen.adapter_image_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.adapter_image_height));
        downloader.setOnDownloadListener(new ImageDownloader.onDownloadListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Nothing is set on image directly; the refresh rebinds each visible row, so a row
                // recycled for another item meanwhile shows its own picture.
                notifyDataSetChanged();
            }

            @Override
            public void onFailed() {
            }
        });
        // An empty thumbnail URL skips the downloader; the placeholder also stays while a download
        // is pending or after it fails.
        Bitmap bitmap = StringUtils.isNullOrEmpty(news.thumbnail) ? null : downloader.downloadImage(news.thumbnail);
        if (bitmap == null) {
            image.setImageResource(R.drawable.ic_default_load);
        } else {
            image.setImageBitmap(bitmap);
        }
        return convertView;
    }
}
