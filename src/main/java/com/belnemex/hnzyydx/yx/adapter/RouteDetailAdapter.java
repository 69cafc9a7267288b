/*
 * Drives an expandable list of route steps. A group row shows the step's action, an optional
 * description, and an icon chosen from the step type. Its children are the station names the step
 * passes through. Groups and children reuse views through holders stored as tags. Unlike the tip
 * adapter, the node list must be non-null, since getGroup, getGroupCount and getGroupView call it
 * directly.
 */
package com.belnemex.hnzyydx.yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.yx.data.RouteToSchool.RouteNode;

import java.util.List;

public class RouteDetailAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<RouteNode> mRouteNodeList;

    public RouteDetailAdapter(Context context, List<RouteNode> data) {
        mContext = context;
        mRouteNodeList = data;
    }

    public void setData(List<RouteNode> data) {
        mRouteNodeList = data;
        notifyDataSetChanged();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        RouteNode node = getGroup(groupPosition);
        // Returns null when the node has no via list or the index is out of range; getChildView
        // passes that straight to setText.
        return (node != null && node.via != null && childPosition < node.via.size()
                && childPosition >= 0) ? node.via.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Same packing as the tip adapter: group 3, child 4 gives 304, unique only while a group
        // has fewer than 100 stations.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yx_adapter_route_detail_child, null);
            viewHolder = new ChildViewHolder();
            viewHolder.mStationDetail = (TextView) convertView.findViewById(R.id.station_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        viewHolder.mStationDetail.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        RouteNode node = getGroup(groupPosition);
        return (node != null && node.via != null) ? node.via.size() : 0;
    }

    @Override
    public RouteNode getGroup(int groupPosition) {
        return (groupPosition < mRouteNodeList.size() && groupPosition >= 0) ? mRouteNodeList.get(groupPosition)
                : null;
    }

    @Override
    public int getGroupCount() {
        return mRouteNodeList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initGroupView();
        }
        // Indexes the list directly instead of using the bounds-checked getGroup.
        RouteNode node = mRouteNodeList.get(groupPosition);
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        holder.mRouteNodeAction.setText(node.action);
        // An empty description removes its row space entirely; otherwise its selected state
        // follows expansion.
        if (StringUtils.isNullOrEmpty(node.description)) {
            holder.mRouteNodeDescription.setVisibility(View.GONE);
        } else {
            holder.mRouteNodeDescription.setVisibility(View.VISIBLE);
            holder.mRouteNodeDescription.setText(node.description);
            holder.mRouteNodeDescription.setSelected(isExpanded);
        }
        // Type 1 is bus, 2 is walk and 3 is subway; any other type keeps this bus default.
        int actionImageResource = R.drawable.ic_bus;
        switch (node.type) {
        case 1:
            actionImageResource = R.drawable.ic_bus;
            break;
        case 2:
            actionImageResource = R.drawable.ic_walk;
            break;
        case 3:
            actionImageResource = R.drawable.ic_subway;
            break;
        }
        holder.mActionImage.setImageResource(actionImageResource);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private View initGroupView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_adapter_route_detail_group, null);
        GroupViewHolder viewHolder = new GroupViewHolder();
        viewHolder.mRouteNodeAction = (TextView) view.findViewById(R.id.route_node_action);
        viewHolder.mRouteNodeDescription = (TextView) view.findViewById(R.id.route_node_description);
        viewHolder.mActionImage = (ImageView) view.findViewById(R.id.action_image);
        view.setTag(viewHolder);
        return view;
    }

    private class ChildViewHolder {
        public TextView mStationDetail;
    }

    private class GroupViewHolder {
        public TextView mRouteNodeAction;
        public TextView mRouteNodeDescription;
        public ImageView mActionImage;
    }
}
