/*
 * Fills the teacher grid with matter names. Each cell is a TextView built in code, with no layout
 * inflation, and its background cycles through five selectors by position. The adapter starts with
 * an empty list, so the grid is empty until setData supplies data.
 */
package com.belnemex.hnzyydx.yx.adapter;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;

import java.util.ArrayList;
import java.util.List;

public class TeacherMissionAdatper extends BaseAdapter {

    private Context mContext;
    private List<AdmissionMatter> mData;

    public TeacherMissionAdatper(Context context){
        mContext = context;
        mData = new ArrayList<AdmissionMatter>();
    }

    /**
     * Takes the caller's list by reference and redraws; a null list would make getCount throw.
     */
    public void setData(List<AdmissionMatter> list){
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AdmissionMatter getItem(int position) {
        // Not bounds-checked, so callers must pass a position below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            // Cells are configured only on creation; recycled cells keep these settings and only
            // get a new background and text below.
            view = new TextView(mContext);
            ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.steps_name_font_size));
            ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.white));
            // The grid needs AbsListView.LayoutParams for its cells; the height comes from a
            // dimension resource already in pixels.
            view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.teacher_item_height)));
            ((TextView)view).setGravity(Gravity.CENTER);
            ((TextView)view).setSingleLine(true);
            ((TextView)view).setEllipsize(TruncateAt.END);
        }
        AdmissionMatter admissionMatter = getItem(position);
        ((TextView)view).setBackgroundResource(backGroundResouce(position));
        ((TextView)view).setText(admissionMatter.matterName);
        return view;
    }

    /**
     * Cycles through five backgrounds; for example, position 7 gives 7 % 5 = 2, the third
     * selector. The initial value is only a default, since non-negative positions always hit a
     * case.
     */
    private int backGroundResouce(int position) {
    	int resId = R.drawable.selector_teacher_mission_bg1;
    	switch (position%5) {
		case 0:
			resId = R.drawable.selector_teacher_mission_bg1;
			break;
		case 1:
			resId = R.drawable.selector_teacher_mission_bg2;
			break;
		case 2:
			resId = R.drawable.selector_teacher_mission_bg3;
			break;
		case 3:
			resId = R.drawable.selector_teacher_mission_bg4;
			break;
		case 4:
			resId = R.drawable.selector_teacher_mission_bg5;
			break;
		}
    	return resId;
    }
}
