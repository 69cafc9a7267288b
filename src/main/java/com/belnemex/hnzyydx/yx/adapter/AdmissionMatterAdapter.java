/*
 * Binds a list of admission matters to rows showing name, address and completion state. Each row
 * keeps its views in a holder stored as the view tag, so recycled rows skip findViewById. The list
 * must be non-null, because getCount and filldata use it directly.
 */
package com.belnemex.hnzyydx.yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;
import com.belnemex.hnzyydx.common.utils.StringUtils;

import java.util.List;

public class AdmissionMatterAdapter extends BaseAdapter{

    private Context mContext;
    private List<AdmissionMatter> mAdmissionMatters;

    public AdmissionMatterAdapter(Context context,
            List<AdmissionMatter> data) {
        mContext = context;
        mAdmissionMatters = data;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws.
     */
    public void SetData(List<AdmissionMatter> data) {
        mAdmissionMatters = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAdmissionMatters.size();
    }

    @Override
    public AdmissionMatter getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if(position < mAdmissionMatters.size() && position >= 0) {
            return mAdmissionMatters.get(position);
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
        // Both branches read the holder from the tag; only a new view must be inflated first.
        if(view == null){
            view = initView();
            ViewHolder holder = (ViewHolder) view.getTag();
            filldata(holder, position);
        }else{
            ViewHolder holder = (ViewHolder) view.getTag();
            filldata(holder, position);
        }
        return view;
    }

    private View initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.yx_adatper_mission_list, null);
        ViewHolder holder = new ViewHolder();

        holder.mButtomLine = (RelativeLayout) view.findViewById(R.id.bottom_line);
        holder.mMatterName = (TextView) view.findViewById(R.id.mission_name);
        holder.mMatterAddress = (TextView) view.findViewById(R.id.mission_room);
        holder.mMatterStatus = (TextView) view.findViewById(R.id.mission_state);
        view.setTag(holder);
        return view;
    }

    private void filldata(ViewHolder holder, int position){
        AdmissionMatter matter = mAdmissionMatters.get(position);
        // The divider is hidden on the last row only; with 3 items, position 2 hides it.
        holder.mButtomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        holder.mMatterName.setText(StringUtils.getLegalString(matter.matterName));
        holder.mMatterAddress.setText(StringUtils.getLegalString(matter.address));
        // Status 1 marks the row completed, selected and with the completed text; any other value
        // counts as not complete.
        holder.mMatterStatus.setSelected(matter.status == 1 ? true : false);
        holder.mMatterStatus.setText(mContext.getString(matter.status == 1 ? R.string.completed : R.string.not_complete));
    }

    private class ViewHolder{
        public RelativeLayout mButtomLine;
        public TextView mMatterName;
        public TextView mMatterAddress;
        public TextView mMatterStatus;
    }

}
