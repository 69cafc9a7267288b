/*
 * Drives an expandable list of registration steps. Each group row shows the step's 1-based number,
 * its title and a fold indicator. The children are detail entries, each rendered as a bold-italic
 * topic line followed by its description. A null list gives zero groups, and out-of-range lookups
 * return null; the view methods check for that null before reading fields.
 */
package com.belnemex.hnzyydx.yx.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.yx.data.RegistrationTip;
import com.belnemex.hnzyydx.yx.data.RegistrationTip.TipDetail;

import java.util.List;

public class RegistrationTipAdatper extends BaseExpandableListAdapter {

    private Context mContext;
    private List<RegistrationTip> mTipList;

    public RegistrationTipAdatper(Context context, List<RegistrationTip> data){
        mContext = context;
        mTipList = data;
    }

    public void setData(List<RegistrationTip> data) {
        mTipList = data;
        notifyDataSetChanged();
    }

    @Override
    public RegistrationTip getGroup(int groupPosition) {
        // Null-safe and bounds-checked; getChild and getChildrenCount depend on this returning
        // null rather than throwing.
        return (mTipList != null && groupPosition < mTipList.size() && groupPosition >= 0) ?
                mTipList.get(groupPosition) : null ;
    }

    @Override
    public int getGroupCount() {
        return mTipList == null ? 0 : mTipList.size();
    }

    @Override
    public TipDetail getChild(int groupPosition, int childPosition) {
        RegistrationTip tip = getGroup(groupPosition);
        return (tip != null && tip.details != null && childPosition < tip.details.size()
                &&childPosition >=0) ? tip.details.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id; it is unique only while a group has fewer than 100
        // children, for example group 2, child 5 gives 205.
        return groupPosition*100+childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yx_adapter_process_child, null);
            viewHolder = new ChildViewHolder();
            viewHolder.mTipDetail = (TextView) convertView.findViewById(R.id.process_detail);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        TipDetail detail = getChild(groupPosition, childPosition);
        if(detail != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(!StringUtils.isNullOrEmpty(detail.topic)) {
                // The trailing newline puts the description on its own line, and the span covers
                // the whole topic including that newline.
                SpannableString spanString = new SpannableString(detail.topic + "\n");
                StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
                spanString.setSpan(span,0,spanString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spanString);
            }
            if(!StringUtils.isNullOrEmpty(detail.description)) {
                builder.append(detail.description);
            }
            viewHolder.mTipDetail.setText(builder);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        RegistrationTip tip = getGroup(groupPosition);
        return (tip != null && tip.details != null) ? tip.details.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = initGroupView();
        }
        RegistrationTip tip = getGroup(groupPosition);
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        // Step numbers are 1-based: group 0 shows "1".
        holder.mStepCount.setText(String.valueOf(groupPosition+1));
        holder.mFoldImage.setSelected(isExpanded);
        // The connecting line is hidden above the first step only.
        holder.mStepLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        // A missing title clears the text, so a recycled row does not keep the previous step's
        // title.
        if(tip!= null && !StringUtils.isNullOrEmpty(tip.title))
            holder.mStepContext.setText(tip.title);
        else
            holder.mStepContext.setText(null);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, so the list does not rely on getGroupId or getChildId to keep
        // expansion across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private View initGroupView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_adapter_process_group, null);
        GroupViewHolder viewHolder = new GroupViewHolder();
        viewHolder.mStepCount = (TextView) view.findViewById(R.id.step_count);
        viewHolder.mStepContext = (TextView) view.findViewById(R.id.step_context);
        viewHolder.mFoldImage = (ImageView) view.findViewById(R.id.fold_image);
        viewHolder.mStepLine = view.findViewById(R.id.step_line);
        view.setTag(viewHolder);
        return view;
    }

    private class ChildViewHolder{
        public TextView mTipDetail;
    }

    private class GroupViewHolder{
        public TextView mStepCount;
        public TextView mStepContext;
        public ImageView mFoldImage;
        public View mStepLine;
    }
}
