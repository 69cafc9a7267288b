/*
 * Shows one forum topic, named by the "topicId" extra, along with its comments, and lets the user
 * praise it, comment on it or reply to a comment. Each network call runs on a new worker thread
 * and posts one message to CustomHandler, which calls back into the activity on the main thread.
 * The activity keeps state across calls: the loaded topic, the praise flag, and the comment or
 * user being replied to. addComment reads that state. A successful praise or comment triggers a
 * silent reload through queryTopic(false). On back, the latest topic is returned to the caller.
 */
package com.belnemex.hnzyydx.schoolbbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.hnzyydx.CustomApplication;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.CommentReply;
import com.belnemex.hnzyydx.common.http.data.ImagePath;
import com.belnemex.hnzyydx.common.http.data.JsonData;
import com.belnemex.hnzyydx.common.http.data.RequestResult;
import com.belnemex.hnzyydx.common.http.data.Topic;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.CommentingTopicParams;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.SoftKeyboardUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.CustomExpandableListView;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.OthersHomepageActivity;
import com.belnemex.hnzyydx.schoolbbs.adapter.CommentAdapter;
import com.belnemex.hnzyydx.schoolbbs.dialog.SmilePicker;

import java.lang.ref.WeakReference;

/**
 * 话题详情: "topicId"的话题和评论; 可以点赞, 评论话题或回复评论; 点作者头像看他的主页.
 * 返回时带回话题现在的样子("topicdata").
 */
public class TopicDetailActivity extends Activity {

    public static final String KEY_TOPIC_ID = "topicId";
    public static final String KEY_TOPIC_DATA = "topicdata";

    /**
     * Message codes: TOPIC and COMMENTS carry the parsed data, or null, in obj; PRAISE carries
     * success in arg1 and the requested state in arg2; COMMENT_ADDED carries the result code in
     * arg1.
     */
    private static final int EVENT_TOPIC = 1;
    private static final int EVENT_COMMENTS = 2;
    private static final int EVENT_PRAISE = 3;
    private static final int EVENT_COMMENT_ADDED = 4;

    private String mTopicId;
    /**
     * Null until the first successful load; later loads only replace it, so a failed refresh keeps
     * the old topic on screen.
     */
    private Topic mTopic;
    /**
     * Starts false and changes only after a praise request succeeds on this screen; its negation
     * is what the next praise request asks for.
     */
    private boolean mPraised;
    /**
     * Together with mCommentId, this is the current reply target; both are null when commenting on
     * the topic itself.
     */
    private String mReplyUserId;
    private String mCommentId;

    private RequestStateView mRequestStateView;
    private TextView mPraiseView;
    private TextView mReplySbView;
    private EditText mCommentText;
    private CommentAdapter mAdapter;
    private CustomExpandableListView mCommentListView;
    /**
     * Bound to the main thread because it is created during construction on that thread.
     */
    private final CustomHandler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xysb_activity_topic_detail);
        mTopicId = getIntent().getStringExtra(KEY_TOPIC_ID);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.topic_content_layout);
        mRequestStateView.setOnRetryListener(new RequestStateView.OnRetryListener() {
            @Override
            public void onClick() {
                // Retry shows the loading state again, unlike the silent reloads after praising or
                // commenting.
                queryTopic(true);
            }
        });
        mPraiseView = (TextView) findViewById(R.id.praise_count_view);
        mReplySbView = (TextView) findViewById(R.id.comment_reply_sb);
        mCommentText = (EditText) findViewById(R.id.comment_edittext);
        mCommentListView = (CustomExpandableListView) findViewById(R.id.topic_comment_listveiw);
        mAdapter = new CommentAdapter(this);
        mCommentListView.setAdapter(mAdapter);
        mAdapter.setOnGourpClickListener(new CommentAdapter.OnGourpClickListener() {
            @Override
            public void onClick(CommentReply.Comment comment, View view) {
                replyTo(comment);
            }
        });
        mAdapter.setOnChildClickListener(new CommentAdapter.OnChildClickListener() {
            @Override
            public void onClick(CommentReply reply, View view) {
                replyTo(reply);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back_image:
                        onBackPressed();
                        break;
                    case R.id.praise_count_view:
                        praise();
                        break;
                    case R.id.comment_btn:
                        addComment();
                        break;
                    case R.id.comment_reply_sb:
                        replyTo(null);
                        break;
                    case R.id.head_image:
                        // The author's homepage opens only once a topic has loaded, since the user
                        // id comes from it.
                        if (mTopic != null) {
                            Intent intent = new Intent(TopicDetailActivity.this, OthersHomepageActivity.class);
                            intent.putExtra("userid", mTopic.userId);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // A single listener serves all five views and tells them apart by id.
        for (int id : new int[]{R.id.back_image, R.id.praise_count_view, R.id.comment_btn, R.id.comment_reply_sb,
                R.id.head_image}) {
            findViewById(id).setOnClickListener(listener);
        }
        queryTopic(true);
    }

    /** 返回时把话题现在的样子交给列表 */
    @Override
    public void onBackPressed() {
        // The current topic is returned with RESULT_OK only if one was loaded; otherwise the
        // caller gets the default result with no data.
        if (mTopic != null) {
            Intent data = new Intent();
            data.putExtra(KEY_TOPIC_DATA, mTopic);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    private boolean isLogined() {
        return ((CustomApplication) getApplication()).isLogined();
    }

    /**
     * showRequest is true for the first load and for retry, and false for refreshes after a praise
     * or comment, so the loaded content stays visible while it updates.
     */
    private void queryTopic(boolean showRequest) {
        if (showRequest) {
            mRequestStateView.showRequestStatus();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(TopicDetailActivity.this);
                // The topic and its comments are fetched one after the other on the same thread,
                // and each result is posted separately, so the topic message is always queued
                // before the comments message.
                Topic.TopicDetailData topic = client.queryTopicDetail(mTopicId);
                mHandler.obtainMessage(EVENT_TOPIC, topic != null && topic.mResultCode == RequestResult.RESULT_OK
                        ? topic.mData : null).sendToTarget();
                // Only the first page, of up to 100 comments, is requested; older comments beyond
                // that are not loaded.
                CommentReply.CommentData comments = client.queryTopicComment(mTopicId, 1, 100);
                mHandler.obtainMessage(EVENT_COMMENTS, comments != null
                        && comments.mResultCode == RequestResult.RESULT_OK ? comments.mData : null).sendToTarget();
            }
        }).start();
    }

    private void showTopic(Topic topic) {
        // A null topic on the first load shows the failed state, while a null on a later refresh
        // is ignored and keeps the old content.
        if (topic == null) {
            if (mTopic == null) {
                mRequestStateView.showFailedStatus();
            }
            return;
        }
        mTopic = topic;
        mRequestStateView.showSuccessfulStatus();
        ((TextView) findViewById(R.id.user_nickname)).setText(StringUtils.getLegalString(topic.nickName));
        ((ImageView) findViewById(R.id.sex_image)).setImageResource(
                "2".equals(topic.sex) ? R.drawable.ic_sex_woman : R.drawable.ic_sex_man);
        ((TextView) findViewById(R.id.department_name_view)).setText(StringUtils.getLegalString(topic.facultiesName));
        ((TextView) findViewById(R.id.time_view)).setText(StringUtils.getLegalString(topic.insertTime));
        ((TextView) findViewById(R.id.topic_view)).setText(
                SmilePicker.toSpannable(this, StringUtils.getLegalString(topic.content)));
        mPraiseView.setText(StringUtils.getLegalString(topic.praise));
        // The selected state reflects only this screen's own praise flag, not any value read from
        // the topic.
        mPraiseView.setSelected(mPraised);
        ((TextView) findViewById(R.id.comment_count_view)).setText(String.valueOf(topic.commentNum));
        showImage((ImageView) findViewById(R.id.head_image), topic.logoPath, ImageDownloader.ImageType.HEAD);
        LinearLayout images = (LinearLayout) findViewById(R.id.image_listview);
        // The image views are rebuilt on each refresh, so clearing first keeps them from piling
        // up.
        images.removeAllViews();
        if (topic.images != null) {
            for (ImagePath image : topic.images) {
                ImageView view = new ImageView(this);
                view.setAdjustViewBounds(true);
                // The padding is in raw pixels, not density-scaled units.
                view.setPadding(0, 8, 0, 0);
                images.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                showImage(view, image.imagePath, ImageDownloader.ImageType.NEWS);
            }
        }
    }

    /**
     * Shows a bitmap the downloader returns right away; otherwise the listener fills the view
     * later, and the head image shows the default avatar meanwhile.
     */
    private void showImage(final ImageView view, String url, ImageDownloader.ImageType type) {
        ImageDownloader downloader = new ImageDownloader(this, type);
        downloader.setOnDownloadListener(new ImageDownloader.onDownloadListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed() {
            }
        });
        Bitmap bitmap = downloader.downloadImage(url);
        if (bitmap != null) {
            // News images with no bitmap yet stay blank until the listener fires.
            view.setImageBitmap(bitmap);
        } else if (type == ImageDownloader.ImageType.HEAD) {
            view.setImageResource(R.drawable.ic_default_head);
        }
    }

    private void showComments(CommentReply.CommentList comments) {
        if (comments != null) {
            mAdapter.refreshData(comments.data);
            // Every group is expanded so that all replies are visible without tapping.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mCommentListView.expandGroup(i);
            }
        }
    }

    /**
     * Passing null cancels the reply so the next comment goes to the topic; otherwise the target
     * is the given comment or reply, whose author and id are sent with the next comment.
     */
    private void replyTo(CommentReply comment) {
        if (comment == null) {
            mReplyUserId = null;
            mCommentId = null;
            mReplySbView.setVisibility(View.GONE);
        } else {
            mReplyUserId = comment.userId;
            mCommentId = comment.id;
            mReplySbView.setText(getString(R.string.reply_sb, comment.nickName));
            mReplySbView.setVisibility(View.VISIBLE);
            SoftKeyboardUtils.ShowKeyboard(this, mCommentText);
        }
    }

    private void praise() {
        if (mTopic == null) {
            return;
        }
        if (!isLogined()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The request asks for the opposite of the current state, for example unpraising when
        // mPraised is true; the flag itself changes only once the server confirms.
        final boolean praise = !mPraised;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonData.StringData result = HttpClientFactory.buildSynHttpClient(TopicDetailActivity.this)
                        .praiseTopic(mTopicId, praise);
                // arg1 is 1 only for a RESULT_OK response, and arg2 records which state was
                // requested, so the handler can apply it.
                mHandler.obtainMessage(EVENT_PRAISE, result != null && result.mResultCode == RequestResult.RESULT_OK
                        ? 1 : 0, praise ? 1 : 0).sendToTarget();
            }
        }).start();
    }

    private void addComment() {
        final String content = mCommentText.getText().toString();
        // The checks run in order, and only the first failing one shows a message, so an empty
        // comment while offline reports the network error first.
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, R.string.network_is_disconnected);
        } else if (StringUtils.isNullOrEmpty(content.trim())) {
            ToastUtils.showToast(this, R.string.comment_content_null);
        } else if (StringUtils.isIncludeExpression(content)) {
            ToastUtils.showToast(this, R.string.include_expression);
        } else if (!isLogined()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            final CommentingTopicParams params = new CommentingTopicParams();
            params.setTopicId(mTopicId);
            params.setContent(content);
            params.setReplyUserId(mReplyUserId);
            params.setCommentId(mCommentId);
            // The button stays disabled until handleCommentAdded runs, which stops a second submit
            // while one is in flight.
            findViewById(R.id.comment_btn).setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonData.StringData result = HttpClientFactory.buildSynHttpClient(TopicDetailActivity.this)
                            .commentTopic(params);
                    // A null response is reported as result code -1, which falls into the generic
                    // failure toast.
                    mHandler.obtainMessage(EVENT_COMMENT_ADDED, result == null ? -1 : result.mResultCode, 0)
                            .sendToTarget();
                }
            }).start();
        }
    }

    private void handleCommentAdded(int resultCode) {
        findViewById(R.id.comment_btn).setEnabled(true);
        // On success the input and the reply target are cleared before a silent reload brings in
        // the new comment; on failure the text is kept for editing.
        if (resultCode == RequestResult.RESULT_OK) {
            mCommentText.setText("");
            replyTo(null);
            SoftKeyboardUtils.hideSystemKeyBoard(this, mCommentText);
            queryTopic(false);
        } else {
            ToastUtils.showToast(this, resultCode == RequestResult.RESULT_ILLEGAL_KEYWORD ? R.string.illegal_keywords
                    : R.string.topic_comment_failed);
        }
    }

    /**
     * Receives worker results on the main thread and holds the activity only weakly; messages that
     * arrive after it is gone are dropped.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<TopicDetailActivity> mActivity;

        CustomHandler(TopicDetailActivity activity) {
            mActivity = new WeakReference<TopicDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicDetailActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_TOPIC:
                    activity.showTopic((Topic) msg.obj);
                    break;
                case EVENT_COMMENTS:
                    activity.showComments((CommentReply.CommentList) msg.obj);
                    break;
                case EVENT_PRAISE:
                    // A failed praise changes nothing and shows no message.
                    if (msg.arg1 == 1) {
                        activity.mPraised = msg.arg2 == 1;
                        activity.queryTopic(false);
                    }
                    break;
                case EVENT_COMMENT_ADDED:
                    activity.handleCommentAdded(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
