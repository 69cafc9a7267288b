/*
 * Lets the user pick a start and an end place from routes read out of a raw JSON resource, then
 * opens RouteBusActivity with the route that matches. onCreateView builds everything once, in
 * order: initData parses the routes and collects the distinct places, initView shows the first
 * place of each list and creates two pickers, and initListeners wires the clicks and the picker
 * dismissals. mStartPlace and mEndPlace are shared state, set when a picker closes and read by
 * queryRoute.
 */
package com.belnemex.hnzyydx.yx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.FileUtils;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.yx.activity.RouteBusActivity;
import com.belnemex.hnzyydx.yx.data.RouteToSchool;
import com.belnemex.hnzyydx.yx.dialog.RouteChangePicker;

import java.util.ArrayList;
import java.util.List;

public class RouteFragment extends Fragment {
	private View mMainView;
	private Button mSearchBtn;
	private TextView mCurrentLocation;
	private TextView mToLocation;

	private String mStartPlace;
	private String mEndPlace;

	private List<RouteToSchool> mRouteList;

	private List<String> mStartList;
	private List<String> mEndList;

	private RouteChangePicker mStartPlacePicker;
	private RouteChangePicker mEndPlacePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused when the view is re-created. initData must run before
		// initView, because the labels and pickers read the place lists.
		if (mMainView == null) {
			initData();
			initView(inflater, container);
			initListeners();
		}

		return mMainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old parent so the next onCreateView can return it
		// again, since a view can only have one parent.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeView(mMainView);
		}
	}

	public void initData() {
		String data = FileUtils.readTextFileInRaw(getActivity(), R.raw.route_to_school);
		mRouteList = GsonUtils.parseJson(data, new TypeToken<ArrayList<RouteToSchool>>() {
		});
		// A failed or empty parse falls back to an empty list, so the loop below never sees null.
		if (mRouteList == null) {
			mRouteList = new ArrayList<RouteToSchool>();
		}

		initPlace(mRouteList);
	}

	private void initPlace(List<RouteToSchool> list) {
		mStartList = new ArrayList<String>();
		mEndList = new ArrayList<String>();
		// Places keep first-seen order and drop duplicates. For example, routes A→X, B→X and A→Y
		// give starts [A, B] and ends [X, Y].
		for (RouteToSchool route : mRouteList) {
			if (!mStartList.contains(route.start)) {
				mStartList.add(route.start);
			}

			if (!mEndList.contains(route.end)) {
				mEndList.add(route.end);
			}
		}

		// The first place in each list is the default choice. This needs at least one route,
		// because get(0) on an empty list throws.
		mStartPlace = mStartList.get(0);
		mEndPlace = mEndList.get(0);
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mMainView = inflater.inflate(R.layout.yx_fragment_route, container, false);
		mSearchBtn = (Button) mMainView.findViewById(R.id.btn_sreach);
		mCurrentLocation = (TextView) mMainView.findViewById(R.id.current_location);
		mToLocation = (TextView) mMainView.findViewById(R.id.destination);
		mCurrentLocation.setText(mStartPlace);
		mToLocation.setText(mEndPlace);

		mStartPlacePicker = new RouteChangePicker(getActivity(), mStartList);
		// Each picker starts on the same place its label shows.
		mStartPlacePicker.setSelectorRoute(mStartPlace);

		mEndPlacePicker = new RouteChangePicker(getActivity(), mEndList);
		mEndPlacePicker.setSelectorRoute(mEndPlace);
	}

	private void initListeners() {
		ClickListener listener = new ClickListener();
		mCurrentLocation.setOnClickListener(listener);
		mSearchBtn.setOnClickListener(listener);
		mToLocation.setOnClickListener(listener);

		// 配置OnDismissListener处理PopupWindow关闭
		mStartPlacePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The choice is read only when the popup closes, so the label and the value the
				// search uses always match.
				mStartPlace = mStartPlacePicker.getSelectorRoute();
				mCurrentLocation.setText(mStartPlace);
			}
		});

		mEndPlacePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mEndPlace = mEndPlacePicker.getSelectorRoute();
				mToLocation.setText(mEndPlace);
			}
		});
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.current_location:
				// The clicked view's id decides which action runs. Each popup is centred in the
				// window of the clicked view.
				mStartPlacePicker.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.destination:
				mEndPlacePicker.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.btn_sreach:
				showRouteToSchool();
				break;
			}

		}

	}

	private RouteToSchool queryRoute() {
		for (RouteToSchool r : mRouteList) {
			// Returns the first route whose start and end both equal the chosen places, or null if
			// that pair is missing. For example, start A with end Y gives null if there is no A→Y
			// route.
			if (r.start.equals(mStartPlace) && r.end.equals(mEndPlace)) {
				return r;
			}
		}
		return null;
	}

	private void showRouteToSchool() {
		// 查询路线
		RouteToSchool r = queryRoute();
		// With no match the click does nothing. Otherwise the route is passed as Gson JSON in the
		// "data" extra.
		if (r != null) {
			Intent intent = new Intent(getActivity(), RouteBusActivity.class);
			intent.putExtra("data", GsonUtils.objectToJson(r));
			startActivity(intent);
		}

	}
}
