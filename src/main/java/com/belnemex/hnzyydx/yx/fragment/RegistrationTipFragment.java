/*
 * Shows the registration tips read from a bundled raw JSON file in an expandable list with every
 * group expanded. onCreateView builds the view once, running initData before initView because
 * initView uses the adapter that initData creates. The cached view is detached in onDestroyView so
 * it can be reused.
 */
package com.belnemex.hnzyydx.yx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.FileUtils;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.yx.adapter.RegistrationTipAdatper;
import com.belnemex.hnzyydx.yx.data.RegistrationTip;

import java.util.ArrayList;
import java.util.List;

/**
 * 报到提示
 *
 */
public class RegistrationTipFragment extends Fragment {
    
    private View mMainView;
    private RegistrationTipAdatper mAdapter;
    private ExpandableListView mListView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.yx_fragment_process, container, false);
            initData();
            initView();
        }
        return mMainView;
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching lets the cached view be returned again by the next onCreateView.
        ViewGroup parent = (ViewGroup)mMainView.getParent();
        if (parent != null) {
            parent.removeView(mMainView);
        }
    }
    
    private void initView() {
        mListView = (ExpandableListView)mMainView.findViewById(R.id.process_list);
        View headGapView = new View(getActivity());
        // The spacer uses AbsListView.LayoutParams, the type list rows need, and its height comes
        // from a dimension resource.
        headGapView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(
                        R.dimen.first_steps_margin_top)));
        //列表顶部留白
        mListView.addHeaderView(headGapView);
        mListView.setAdapter(mAdapter);
        
        // All groups start expanded. The count comes from the adapter, so an empty tip list
        // expands nothing.
        for (int i = 0; i < mAdapter.getGroupCount(); ++i) {
            mListView.expandGroup(i);
        }
    }
    
    private void initData() {
        String registrationTips = FileUtils.readTextFileInRaw(getActivity(),
                R.raw.registration_tips);
        List<RegistrationTip> tipList = GsonUtils.parseJson(registrationTips,
                new TypeToken<ArrayList<RegistrationTip>>() {
                });
        // If parsing returns null, an empty list is used instead so the adapter never receives
        // null.
        mAdapter = new RegistrationTipAdatper(getActivity(), tipList != null ? tipList
                : new ArrayList<RegistrationTip>());
    }
    
    /**
     * 点击事件处理
     * @param v
     */
    public void clickListener(View v){
        // Only the back image is handled, and it finishes the host activity; any other view id
        // does nothing.
        switch (v.getId()) {
            //返回键事件
            case R.id.back_image:
                getActivity().finish();
                break;
        }
    }
}
