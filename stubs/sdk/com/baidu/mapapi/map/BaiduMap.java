// Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls.
// It keeps the centre and the markers of its MapView, which draws them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mView;
    LatLng center = new LatLng(0, 0);
    float zoom = 12;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        zoom = update.zoom;
        mView.invalidate();
    }

    public void addOverlay(OverlayOptions options) {
        markers.add((MarkerOptions) options);
        mView.invalidate();
    }

    public void clear() {
        markers.clear();
        mView.invalidate();
    }
}
