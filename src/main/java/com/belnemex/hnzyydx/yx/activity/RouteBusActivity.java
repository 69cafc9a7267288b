/*
 * Lists the bus routes to the school from a JSON string passed in the launching intent under
 * KEY_DATA. fillData parses it into RouteToSchool and builds a header with the start and end
 * highlighted plus the route count. It then gives the routes to RouteAdapter and shows the taxi
 * fare only when it is positive. Tapping a route turns that RouteDetail back into JSON and opens
 * RouteDetailActivity with it.
 */
package com.belnemex.hnzyydx.yx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.yx.adapter.RouteAdapter;
import com.belnemex.hnzyydx.yx.data.RouteToSchool;

public class RouteBusActivity extends Activity {

  private TextView mRouteCount;
  private ListView mRouteView;
  private TextView mCostTaxi;

  /**
   * Intent extra key under which callers pass the RouteToSchool JSON.
   */
  public static final String KEY_DATA = "data";

  private RouteAdapter mAdapter;
  public RouteToSchool mRouteToSchool;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    initListners();
  }

  private void initView() {
    setContentView(R.layout.yx_activity_route);
    mRouteCount = (TextView) findViewById(R.id.route_count);
    mRouteView = (ListView) findViewById(R.id.route_list);
    mCostTaxi = (TextView) findViewById(R.id.taxi_cost);
    fillData();
  }

  /**
   * Reads the JSON handed in under KEY_DATA; start, end and route are all used directly, with no
   * null checks.
   */
  private void fillData() {
    String data = getIntent().getStringExtra(KEY_DATA);
    mRouteToSchool = GsonUtils.parseJson(data, RouteToSchool.class);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    SpannableString start = new SpannableString(mRouteToSchool.start);
    // Colors the whole start text, from 0 to its length; the exclusive flags keep the color from
    // spreading onto the text appended next to it.
    start.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_079ce5)), 0,
        start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    SpannableString end = new SpannableString(mRouteToSchool.end);
    end.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_079ce5)), 0,
        end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(start);
    builder.append(getString(R.string.go_to));
    builder.append(end);
    // Completes the header as start, go_to, end, then bus_count filled with the number of routes,
    // for example 3 for three routes.
    builder.append(getString(R.string.bus_count, mRouteToSchool.route.size()));
    mRouteCount.setText(builder);
    mAdapter = new RouteAdapter(this, mRouteToSchool.route);
    mRouteView.setAdapter(mAdapter);
    // A fare of zero or less hides the taxi line completely instead of showing a zero cost.
    if (mRouteToSchool.cabFare <= 0) {
      mCostTaxi.setVisibility(View.GONE);
    } else {
      mCostTaxi.setVisibility(View.VISIBLE);
      mCostTaxi.setText(getString(R.string.taxi_cost, mRouteToSchool.cabFare));
    }
  }

  private void initListners() {
    mRouteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // A null item opens nothing.
        RouteToSchool.RouteDetail route = mAdapter.getItem(position);
        if(route != null){
           // The detail is passed on as JSON and parsed back with GsonUtils in
           // RouteDetailActivity.
           String data = GsonUtils.objectToJson(route);
           Intent intent = new Intent(RouteBusActivity.this,RouteDetailActivity.class);
           intent.putExtra(RouteDetailActivity.KEY_ROUTE_DETAIL, data);
           startActivity(intent);
        }
      }
    });
  }

  public void backFinish(View view) {
    finish();
  }
}
