/*
 * Shows route summaries as a flat list, one row per route with its title and description. Views
 * are inflated once and reused through a holder stored as the tag. The list must be non-null,
 * since getCount reads its size directly.
 */
package com.belnemex.hnzyydx.yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.yx.data.RouteToSchool.RouteDetail;

import java.util.List;

public class RouteAdapter extends BaseAdapter {

    private Context mContext;
    private List<RouteDetail> mRouteDetailList;

    public RouteAdapter(Context context, List<RouteDetail> data){
        mContext = context;
        mRouteDetailList = data;
    }

    /**
     * Stores the caller's list by reference and redraws the rows.
     */
    public void setData(List<RouteDetail> data) {
        mRouteDetailList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRouteDetailList.size();
    }

    @Override
    public RouteDetail getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        if(position < mRouteDetailList.size() && position >= 0) {
            return mRouteDetailList.get(position);
        }else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            view = initView();
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Reads the list directly, relying on the list view to pass only positions below getCount.
        RouteDetail route = mRouteDetailList.get(position);
        holder.transInfo.setText(route.title);
        holder.timesInfo.setText(route.description);
        return view;
    }

    private View initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_adapter_route, null);
        ViewHolder holder = new ViewHolder();
        holder.transInfo = (TextView) view.findViewById(R.id.route_view);
        holder.timesInfo = (TextView) view.findViewById(R.id.route_profile);
        view.setTag(holder);
        return view;
    }

    private class ViewHolder{
        public TextView transInfo;
        public TextView timesInfo;
    }
}
