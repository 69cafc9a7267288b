/*
 * Popup menu with three choices that filter topics by sex: all, men only or women only. Each tap
 * first closes the popup and then calls the matching method of the registered listener. Nothing is
 * reported if no listener is set.
 */
package com.belnemex.hnzyydx.schoolbbs.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.R;

/**
 * 话题的性别筛选: 全部, 男生, 女生
 */
public class SexFilterPicker extends PopupWindow {

    /**
     * Exactly one of the three methods is called per tap.
     */
    public interface onFilterListener {
        void FilterWoman();

        void FilterMan();

        void FilterAll();
    }

    private onFilterListener mListener;

    public SexFilterPicker(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.xysb_popup_sex_filter, null);
        setContentView(view);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.sex_filter_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap outside or the back key close the popup
        // without calling the listener.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_dialog_choose_sex));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing happens before the listener check, so the popup closes even when no
                // one is listening.
                dismiss();
                if (mListener == null) {
                    return;
                }
                if (v.getId() == R.id.filter_man) {
                    mListener.FilterMan();
                } else if (v.getId() == R.id.filter_woman) {
                    mListener.FilterWoman();
                } else {
                    mListener.FilterAll();
                }
            }
        };
        view.findViewById(R.id.filter_all).setOnClickListener(click);
        view.findViewById(R.id.filter_man).setOnClickListener(click);
        view.findViewById(R.id.filter_woman).setOnClickListener(click);
    }

    public void setOnFilterListner(onFilterListener listener) {
        mListener = listener;
    }
}
