/*
 * Shows a Baidu map centred on one of two fixed campus points with a marker, and two buttons
 * switch between the campuses. The view and map are built only once and kept in fields, so a later
 * onCreateView returns the same view. The map's onResume and onPause follow the fragment's. The
 * owner calls mapDestroy to free the map, and the next onCreateView then builds a new one.
 */
package com.belnemex.hnzyydx.yx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.belnemex.hnzyydx.R;

/**
 * 校园地图: 以一个校区为中心并标出它, 两个按钮在东唐和汉浦校区之间切换
 */
public class MapFragment extends Fragment {

    private static final LatLng DONGTANG = new LatLng(34.8066, 113.6847);
    private static final LatLng HANPU = new LatLng(34.7312, 113.8521);
    private static final float ZOOM = 16;

    private View mMainView;
    private MapView mMapView;
    private View mDongtang;
    private View mHanpu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 地图只建一次, 切换标签回来时继续使用
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.yx_fragment_map, container, false);
            mMapView = (MapView) mMainView.findViewById(R.id.map_view);
            mDongtang = mMainView.findViewById(R.id.dongtang);
            mHanpu = mMainView.findViewById(R.id.hanpu);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons share this listener. The tapped view's id chooses the campus,
                    // and any id other than hanpu means Dongtang.
                    showCampus(v.getId() == R.id.hanpu);
                }
            };
            mDongtang.setOnClickListener(listener);
            mHanpu.setOnClickListener(listener);
            // Dongtang is the campus shown first.
            showCampus(false);
        }
        return mMainView;
    }

    private void showCampus(boolean hanpu) {
        LatLng campus = hanpu ? HANPU : DONGTANG;
        BaiduMap map = mMapView.getMap();
        // Clearing the map removes the previous marker, so only one campus is marked at a time.
        map.clear();
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(campus, ZOOM));
        map.addOverlay(new MarkerOptions().position(campus).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                .title(getString(hanpu ? R.string.hanpu_school : R.string.dongtang_school)));
        // Exactly one of the two buttons is selected, and it is the one for the campus shown.
        mDongtang.setSelected(!hanpu);
        mHanpu.setSelected(hanpu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null before the view is first created and after mapDestroy.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    /** 释放地图; 地图标签没有打开过时什么也不做 */
    public void mapDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
            // Clearing both fields makes the next onCreateView inflate a new view and map. It also
            // makes onResume and onPause skip the destroyed map.
            mMapView = null;
            mMainView = null;
        }
    }
}
