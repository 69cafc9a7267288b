/*
 * Hosts four tabs (process, mission list, route and map), pairing each tab label with a fragment
 * by index in two parallel arrays. initView creates all the views and fragments once and shows
 * index 0. The click listener turns the tapped label's id into an index, moves the selected state
 * and replaces the container's fragment. mCurrentIndex links the two arrays, and onDestroy tells
 * the map fragment to release its map.
 */
package com.belnemex.hnzyydx.yx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.yx.fragment.AdmissionMatterFragment;
import com.belnemex.hnzyydx.yx.fragment.MapFragment;
import com.belnemex.hnzyydx.yx.fragment.RegistrationTipFragment;
import com.belnemex.hnzyydx.yx.fragment.RouteFragment;

public class OrientationActivity extends FragmentActivity {
  // 流程、任务单、路线、地图
  private TextView mProcessText;
  private TextView mMissionListText;
  private TextView mRouteText;
  private TextView mSchoolMapText;
  /**
   * Position i here selects position i of mFragmentList, so both array orders must match the
   * indexes used in ClickListener.
   */
  private TextView[] mActions;

  private RegistrationTipFragment mProcessFragment;
  private AdmissionMatterFragment mMissionFragment;
  private RouteFragment mRouteFragment;
  private MapFragment mMapFragment;
  private Fragment[] mFragmentList;

  /**
   * Index of the tab that is both selected and shown; it starts at 0, the process tab.
   */
  private int mCurrentIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    initListener();
  }

  private void initView() {
    setContentView(R.layout.yx_activity_orientation);
    mProcessText = (TextView) findViewById(R.id.process_action);
    mMissionListText = (TextView) findViewById(R.id.mission_list_action);
    mRouteText = (TextView) findViewById(R.id.route_action);
    mSchoolMapText = (TextView) findViewById(R.id.map_action);
    mActions = new TextView[] {mProcessText, mMissionListText, mRouteText, mSchoolMapText};

    mProcessFragment = new RegistrationTipFragment();
    mMissionFragment = new AdmissionMatterFragment();
    mRouteFragment = new RouteFragment();
    mMapFragment = new MapFragment();

    mFragmentList = new Fragment[] {mProcessFragment, mMissionFragment, mRouteFragment, mMapFragment};


    mActions[mCurrentIndex].setSelected(true);
    replaceFragment(mFragmentList[mCurrentIndex]);
  }

  private void replaceFragment(Fragment fragment) {
    // Skips a null fragment or one already attached, so only a detached fragment is put into
    // fragment_container.
    if (fragment != null && !fragment.isAdded()) {
      FragmentManager fgManager = getSupportFragmentManager();
      FragmentTransaction transaction = fgManager.beginTransaction();
      transaction.replace(R.id.fragment_container, fragment);
      transaction.commit();
    }
  }

  private void initListener() {
    ClickListener clickListener = new ClickListener();
    mProcessText.setOnClickListener(clickListener);
    mMissionListText.setOnClickListener(clickListener);
    mRouteText.setOnClickListener(clickListener);
    mSchoolMapText.setOnClickListener(clickListener);
  }

  private class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      // An id outside the four cases keeps index 0 and so selects the process tab.
      int index = 0;
      switch (view.getId()) {
        case R.id.process_action:
          index = 0;
          break;
        case R.id.mission_list_action:
          index = 1;
          break;
        case R.id.route_action:
          index = 2;
          break;
        case R.id.map_action:
          index = 3;
          break;
        default:
          break;
      }
      // Acts only when the tab changes. For example, tapping route (2) while on process (0)
      // deselects label 0, selects label 2, swaps in the route fragment and stores 2.
      if (mCurrentIndex != index) {
        mActions[mCurrentIndex].setSelected(false);
        mActions[index].setSelected(true);
        replaceFragment(mFragmentList[index]);
        mCurrentIndex = index;
      }
    }

  }

  /**
   * Handles the back image; other ids are ignored.
   */
  public void clickListener(View view) {
    switch (view.getId()) {
      case R.id.back_image:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Called on the map fragment created in initView, whether or not that tab was ever shown.
    mMapFragment.mapDestroy();
  }
}
