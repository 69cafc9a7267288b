/*
 * Shows a full-screen popup list of Category items, puts a check image on the chosen one, and
 * records the row the user taps. The constructor builds the layout and the adapter, so
 * setCategoryList can be called as soon as the picker exists. Tapping a row stores that item in
 * mSelectorCode, redraws the rows and closes the popup. Tapping the back layout closes it without
 * changing the choice. The caller reads the result through getSelectorCode.
 */
package com.belnemex.hnzyydx.framework.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 选衣尺码
 */
public class ClothesSizePicker extends PopupWindow {
    private Context mContext;

    private ListView mSizeListView;

    private LinearLayout mLinearLayout;

    private RouteSelectorAdapter mAdapter;

    private List<Category> mClothesSizeList = new ArrayList<Category>();

    /**
     * Last tapped item, null until a row is tapped; while null, no row shows the check image.
     */
    private Category mSelectorCode;

    public ClothesSizePicker(Context context) {
        mContext = context;
        initView();
    }

    /** 设置数据源数据 */
    public void setCategoryList(List<Category> naviList) {
        // The caller's list is kept as given, not copied, so later edits to it appear on the next
        // redraw; it must not be null, because getCount calls size() on it.
        mClothesSizeList = naviList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 返回用户选择的尺码值
     */
    public Category getSelectorCode() {
        return mSelectorCode;
    }

    /** 初始化界面 */
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_dialog_selector_route, null);
        setContentView(view);
        setAnimationStyle(android.R.style.Animation_Dialog);
        // Both dimensions fill the parent, so the popup covers the whole screen rather than
        // wrapping the list.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Focus, outside touch and a background drawable together let the popup take key events
        // and close when touched outside its content.
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.shape_popupwindow));
        setOutsideTouchable(true);
        mSizeListView = (ListView)view.findViewById(R.id.route_list);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.back_Layout);
        mAdapter = new RouteSelectorAdapter();
        mSizeListView.setAdapter(mAdapter);
        mSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mSelectorCode = mAdapter.getItem(position);
                // Redraw before dismissing so the check image has moved to the new row if the same
                // picker is shown again.
                mAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class RouteSelectorAdapter extends BaseAdapter {

        public int getCount() {
            return mClothesSizeList.size();
        }

        public Category getItem(int position) {
            return mClothesSizeList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A row layout is inflated only when there is no recycled view; the ViewHolder in
                // the tag saves repeating findViewById on reuse.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.yx_adapter_route_change, null);
                viewHolder = new ViewHolder();
                viewHolder.mSizeText = (TextView)convertView.findViewById(R.id.route_name);
                viewHolder.mSelectImage = (ImageView)convertView.findViewById(R.id.check_iamge);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Category category = getItem(position);
            viewHolder.mSizeText.setText(category.name);
            // Rows are matched by code, not by object identity, so an equal-coded item in a newly
            // set list still shows as checked; category.code must be non-null for this comparison.
            viewHolder.mSelectImage.setVisibility(mSelectorCode != null
                    && category.code.equals(mSelectorCode.code) ? View.VISIBLE
                    : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            public TextView mSizeText;

            public ImageView mSelectImage;
        }

    }

}
