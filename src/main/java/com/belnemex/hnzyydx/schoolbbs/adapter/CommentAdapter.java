/*
 * Adapts the comments of one topic to an expandable list, with each comment as a group and its
 * replies as the children. Rows are bound on demand. Each bind re-attaches click handlers tied to
 * the row's current item, so recycled rows report the right comment or reply. The activity
 * supplies callbacks for tapping a comment, tapping a reply and deleting. A delete control appears
 * only on rows whose author id matches the locally stored user and only when a delete callback is
 * set.
 */
package com.belnemex.hnzyydx.schoolbbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.CommentReply;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.UserInfomationManager;
import com.belnemex.hnzyydx.schoolbbs.dialog.SmilePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表: 每条评论下面是它的回复. 点击评论或回复即回复它, 自己的评论和回复可以删除.
 */
public class CommentAdapter extends BaseExpandableListAdapter {

    /**
     * Called with the tapped comment; TopicDetailActivity uses it to choose the reply target.
     */
    public interface OnGourpClickListener {
        void onClick(CommentReply.Comment comment, View view);
    }

    public interface OnChildClickListener {
        void onClick(CommentReply reply, View view);
    }

    /**
     * Receives the id of the comment or reply whose delete control was tapped.
     */
    public interface OnDeleteCommentListener {
        void onDelete(String commentId);
    }

    private final Context mContext;
    /**
     * Never null: refreshData replaces a null input with an empty list.
     */
    private List<CommentReply.Comment> mComments = new ArrayList<CommentReply.Comment>();
    private OnGourpClickListener mOnGourpClickListener;
    private OnChildClickListener mOnChildClickListener;
    private OnDeleteCommentListener mOnDeleteCommentListener;

    public CommentAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<CommentReply.Comment> comments) {
        // The list passed in is kept as it is, not copied, so later changes the caller makes to it
        // show up here.
        mComments = comments == null ? new ArrayList<CommentReply.Comment>() : comments;
        notifyDataSetChanged();
    }

    public void setOnGourpClickListener(OnGourpClickListener listener) {
        mOnGourpClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener listener) {
        mOnDeleteCommentListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mComments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A comment whose replys field is null counts as having no children.
        List<CommentReply> replys = mComments.get(groupPosition).replys;
        return replys == null ? 0 : replys.size();
    }

    @Override
    public CommentReply.Comment getGroup(int groupPosition) {
        return mComments.get(groupPosition);
    }

    @Override
    public CommentReply getChild(int groupPosition, int childPosition) {
        return mComments.get(groupPosition).replys.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they shift when the data changes; hasStableIds reports false to
        // match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_groupview, null);
        }
        final CommentReply.Comment comment = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.user_nickname)).setText(StringUtils.getLegalString(comment.nickName));
        ((TextView) convertView.findViewById(R.id.time_view)).setText(StringUtils.getLegalString(comment.insertTime));
        ((TextView) convertView.findViewById(R.id.tv_comment)).setText(
                SmilePicker.toSpannable(mContext, StringUtils.getLegalString(comment.content)));
        // The listener is set on every bind, not only on inflation, because a recycled row must
        // point at the comment now shown in it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGourpClickListener != null) {
                    mOnGourpClickListener.onClick(comment, v);
                }
            }
        });
        bindDelete(convertView, comment);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_childview, null);
        }
        final CommentReply reply = getChild(groupPosition, childPosition);
        // The formatted "who replied to whom" prefix and the content are joined first, so smiley
        // conversion runs over the whole line.
        String text = mContext.getString(R.string.sb_reply_sb, StringUtils.getLegalString(reply.nickName),
                StringUtils.getLegalString(reply.replyNickName)) + StringUtils.getLegalString(reply.content);
        ((TextView) convertView.findViewById(R.id.child_Text)).setText(SmilePicker.toSpannable(mContext, text));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildClickListener != null) {
                    mOnChildClickListener.onClick(reply, v);
                }
            }
        });
        bindDelete(convertView, reply);
        return convertView;
    }

    /**
     * Shows the row's delete control only for the current user's own items, and wires it to the
     * item's id; it takes a CommentReply so it can serve both comment and reply rows.
     */
    private void bindDelete(View row, final CommentReply comment) {
        // The locally stored user is read again on every row bind, so a login change is picked up
        // the next time rows are drawn.
        LoginResultDetail me = UserInfomationManager.loadLocalInfomation(mContext);
        View delete = row.findViewById(R.id.delete_image);
        // All four conditions must hold: a delete listener, stored user info, a non-null user id,
        // and that id equal to the item's author.
        boolean mine = mOnDeleteCommentListener != null && me != null && me.userId != null
                && me.userId.equals(comment.userId);
        delete.setVisibility(mine ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked again at click time because it may have been cleared
                // since the row was bound.
                if (mOnDeleteCommentListener != null) {
                    mOnDeleteCommentListener.onDelete(comment.id);
                }
            }
        });
    }
}
