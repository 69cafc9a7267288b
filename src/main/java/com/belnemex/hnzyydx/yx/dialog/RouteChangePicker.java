/*
 * Full-screen popup that lists route names and lets the user pick one. The chosen name is kept in
 * mSelectorRoute. A caller can preset it with setSelectorRoute so the adapter marks that row. A
 * tap on a row stores the row's string, refreshes the marks and dismisses, after which
 * getSelectorRoute returns the pick. Tapping the backdrop dismisses without changing the
 * selection.
 */
package com.belnemex.hnzyydx.yx.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

import java.util.List;

/**
 * 修改路线对话框
 *
 */
public class RouteChangePicker extends PopupWindow {
    
    private Context mContext;
    private ListView mRouteList;
    private LinearLayout mLinearLayout;
    private List<String> mRouteStringList;
    private String mSelectorRoute;
    private RouteSelectorAdapter mAdapter;
    
    public RouteChangePicker(Context context, List<String> placeList) {
        mContext = context;
        // The list is kept by reference and the adapter reads it on every getCount and getItem, so
        // it must not be null; changes to it appear after the next notifyDataSetChanged.
        mRouteStringList = placeList;
        initView();
    }
    
    /**
     * 设置用户选择的路线
     * 
     * @param route
     */
    public void setSelectorRoute(String route) {
        // Only the field changes; the check marks are not refreshed here, since no
        // notifyDataSetChanged is called.
        mSelectorRoute = route;
    }
    
    /**
     * 获取用户选择的路线
     * 
     * @return 用户选择的路线
     */
    public String getSelectorRoute() {
        return mSelectorRoute;
    }
    
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_dialog_selector_route, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        
        mRouteList = (ListView)view.findViewById(R.id.route_list);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.back_Layout);
        
        mAdapter = new RouteSelectorAdapter();
        mRouteList.setAdapter(mAdapter);
        
        mRouteList.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem takes the raw position; this list has no header views, so the position
                // maps straight into mRouteStringList.
                mSelectorRoute = mAdapter.getItem(position);
                mAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
        
        mLinearLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    /**
     * 路线列表适配器
     *
     */
    private class RouteSelectorAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return mRouteStringList.size();
        }
        
        @Override
        public String getItem(int position) {
            return mRouteStringList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable when the list contents change.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.yx_adapter_route_change, null);
                holder = new ViewHolder();
                holder.mRouteText = (TextView)convertView.findViewById(R.id.route_name);
                holder.mSelectImage = (ImageView)convertView.findViewById(R.id.check_iamge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            String textString = getItem(position);
            holder.mRouteText.setText(textString);
            // Selection is by string equality. With a null selection no row is checked, and if two
            // entries hold the same text both show the mark. Example: selection "B" with list [A,
            // B, B] checks rows 1 and 2.
            holder.mSelectImage.setVisibility(textString.equals(mSelectorRoute) ? View.VISIBLE
                    : View.GONE);
            return convertView;
        }
        
        private class ViewHolder {
            public TextView mRouteText;
            public ImageView mSelectImage;
        }
    }
}
