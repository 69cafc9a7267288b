/*
 * Adapts a list of forum topics to list rows showing author, sex icon, department, time, content
 * with smileys, avatar, an optional thumbnail, and praise and comment counts. refreshData either
 * replaces or appends the held topics. Images come from ImageDownloader, with a placeholder shown
 * until a bitmap is available, and each successful download redraws the whole list. A department
 * tap passes the row's topic to the registered listener.
 */
package com.belnemex.hnzyydx.schoolbbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.Topic;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.schoolbbs.dialog.SmilePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表: 作者, 性别, 院系(点击按院系筛选), 时间, 内容, 图片, 赞数和评论数
 */
public class TopicAdapter extends BaseAdapter {

    public interface OnDepartmentClickListener {
        void onClick(Topic topic);
    }

    private final Context mContext;
    /**
     * The adapter owns this list: topics are copied in with addAll, so the caller's list is never
     * stored.
     */
    private final List<Topic> mTopics = new ArrayList<Topic>();
    private OnDepartmentClickListener mOnDepartmentClickListener;

    public TopicAdapter(Context context) {
        mContext = context;
    }

    /** append为false时替换原来的话题 */
    public void refreshData(List<Topic> topics, boolean append) {
        // A null topics list with append false empties the adapter; with append true it changes
        // nothing except triggering a redraw.
        if (!append) {
            mTopics.clear();
        }
        if (topics != null) {
            mTopics.addAll(topics);
        }
        notifyDataSetChanged();
    }

    public void setOnDepartmentClickListener(OnDepartmentClickListener listener) {
        mOnDepartmentClickListener = listener;
    }

    @Override
    public int getCount() {
        return mTopics.size();
    }

    /** 超出范围时返回null */
    @Override
    public Topic getItem(int position) {
        return position >= 0 && position < mTopics.size() ? mTopics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xysb_adapter_topic, null);
        }
        // Rows read mTopics directly, unlike getItem, because the list view asks only for
        // positions below getCount.
        final Topic topic = mTopics.get(position);
        ((TextView) convertView.findViewById(R.id.user_nickname)).setText(StringUtils.getLegalString(topic.nickName));
        ((ImageView) convertView.findViewById(R.id.sex_image)).setImageResource(
                "2".equals(topic.sex) ? R.drawable.ic_sex_woman : R.drawable.ic_sex_man);
        TextView department = (TextView) convertView.findViewById(R.id.department_name_view);
        department.setText(StringUtils.getLegalString(topic.facultiesName));
        // The listener is re-attached on each bind, so a recycled row reports the topic it
        // currently shows.
        department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDepartmentClickListener != null) {
                    mOnDepartmentClickListener.onClick(topic);
                }
            }
        });
        ((TextView) convertView.findViewById(R.id.time_view)).setText(StringUtils.getLegalString(topic.insertTime));
        ((TextView) convertView.findViewById(R.id.topic_view)).setText(
                SmilePicker.toSpannable(mContext, StringUtils.getLegalString(topic.content)));
        ((TextView) convertView.findViewById(R.id.praise_count_view)).setText(StringUtils.getLegalString(topic.praise));
        ((TextView) convertView.findViewById(R.id.comment_count_view)).setText(String.valueOf(topic.commentNum));
        loadImage((ImageView) convertView.findViewById(R.id.head_image), topic.logoPath, ImageDownloader.ImageType.HEAD,
                R.drawable.ic_default_head);
        ImageView image = (ImageView) convertView.findViewById(R.id.topic_image);
        // The thumbnail view is hidden when there is no thumbnail, but it is still given the
        // placeholder so a recycled row never keeps an old image.
        image.setVisibility(StringUtils.isNullOrEmpty(topic.thumbnail) ? View.GONE : View.VISIBLE);
        loadImage(image, topic.thumbnail, ImageDownloader.ImageType.NEWS, R.drawable.ic_topic_img_default);
        return convertView;
    }

    /**
     * Shows the placeholder when the downloader has no bitmap yet; a later download redraws the
     * list instead of writing into this view, because by then the row may have been rebound to
     * another topic.
     */
    private void loadImage(ImageView view, String url, ImageDownloader.ImageType type, int placeholder) {
        ImageDownloader downloader = new ImageDownloader(mContext, type);
        downloader.setOnDownloadListener(new ImageDownloader.onDownloadListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The redraw binds the rows again, and that binding asks the downloader for the
                // image once more.
                notifyDataSetChanged();
            }

            @Override
            public void onFailed() {
            }
        });
        Bitmap bitmap = downloader.downloadImage(url);
        if (bitmap == null) {
            view.setImageResource(placeholder);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
