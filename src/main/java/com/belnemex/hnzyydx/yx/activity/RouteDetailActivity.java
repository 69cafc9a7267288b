/*
 * Shows one route's details. initData parses the JSON passed under KEY_ROUTE_DETAIL into a
 * RouteDetail, puts its title and description into the two header texts, and gives its way list to
 * an expandable list through RouteDetailAdapter. initView must run first because initData writes
 * into the views it looks up.
 */
package com.belnemex.hnzyydx.yx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.yx.adapter.RouteDetailAdapter;
import com.belnemex.hnzyydx.yx.data.RouteToSchool;

public class RouteDetailActivity extends Activity {

  private ExpandableListView mExpandableListView;
  private RouteToSchool.RouteDetail mRouteDetail;
  private RouteDetailAdapter mAdapter;
  private TextView mTansfer;
  private TextView mTimes;

  /**
   * Intent extra key that RouteBusActivity uses to pass the serialized RouteDetail.
   */
  public static final String KEY_ROUTE_DETAIL = "routeDetail";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    initData();
  }

  private void initView() {
    setContentView(R.layout.yx_activity_rout_detail);
    mTansfer = (TextView) findViewById(R.id.route_transfer);
    mTimes = (TextView) findViewById(R.id.route_profile);
    mExpandableListView = (ExpandableListView) findViewById(R.id.bus_detail_list);
    // Blank footer, first_steps_margin_top high, that leaves space below the last item. It is
    // added before initData calls setAdapter, which older list view versions require.
    View view = new View(RouteDetailActivity.this);
    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources()
        .getDimensionPixelOffset(R.dimen.first_steps_margin_top)));
    mExpandableListView.addFooterView(view);
  }

  private void initData() {
    String data = getIntent().getStringExtra(KEY_ROUTE_DETAIL);
    // Requires the extra to be present and parsable, because title, description and way are read
    // without checks.
    mRouteDetail = GsonUtils.parseJson(data, RouteToSchool.RouteDetail.class);
    mTansfer.setText(mRouteDetail.title);
    mTimes.setText(mRouteDetail.description);
    mAdapter = new RouteDetailAdapter(this, mRouteDetail.way);
    mExpandableListView.setAdapter(mAdapter);
  }

  public void backFinish(View view) {
    finish();
  }
}
