/*
 * Shows one category's list of discovery items, with an optional image banner as its list header,
 * and opens a detail screen for a tapped item or banner. The category arrives as JSON in the
 * fragment arguments. The list and the banner are each fetched on their own background thread, and
 * the results come back through a handler to the thread that created the fragment. There, the
 * request type (first load, pull-to-refresh or load-more) decides how the list, the page counter
 * and the preference caches change. When a first load or a banner request fails, the data last
 * saved under the category's cache key is shown instead.
 */
package com.belnemex.hnzyydx.schooldiscovery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.Category;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.QueryingDiscoveryParams;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.NetworkUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.common.utils.StringUtils;
import com.belnemex.hnzyydx.common.utils.ToastUtils;
import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.common.widget.RequestStateView;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.framework.ImageDownloader;
import com.belnemex.hnzyydx.schooldiscovery.activity.DiscoveryDetailActivity;
import com.belnemex.hnzyydx.schooldiscovery.adapter.DiscoveryListVeiwAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment
{
    /**
     * Argument key whose value must be a JSON-serialized Category; onCreateView reads it without a
     * null check on the arguments bundle.
     */
    public static final String KEY_CATEGORY_DATA = "Category";

    /**
     * Message codes sent by the request runnables and dispatched in CustomerHandler.handleMessage;
     * each request type has its own success and error pair.
     */
    private final int EVENT_DISCOVERY_OK = 1;
    private final int EVENT_DISCOVERY_ERROR = 2;
    private final int EVENT_MORE_DISCOVERY_OK = 3;
    private final int EVENT_MORE_DISCOVERY_ERROR = 4;
    private final int EVENT_REFRESH_DISCOVERY_OK = 5;
    private final int EVENT_REFRESH_DISCOVERY_ERROR = 6;
    private final int EVENT_BANNER_OK = 7;
    private final int EVENT_BANNER_ERROR = 8;

    /**
     * Tells a list request whether it is the first load, a pull-to-refresh or a next-page fetch;
     * this picks the page asked for and the message sent back.
     */
    private enum RequestType
    {
        Normal, Refresh, More
    }

    private XListView mNewsListView;
    private RequestStateView mRequestStateView;
    private View mBannerView;
    private CustomViewPager mCustomViewPager;
    private TextView mBannerTitle;
    private TextView mBannerOrder;
    private DiscoveryListVeiwAdapter mAdapter;
    /**
     * Banner items, in the same order as the pager's pages, so a page index can look up its title.
     */
    private List<DiscoveryDetail> mBannerList;
    private Category mCategory;
    /**
     * Server time of the last successful non-paging list reply, shown as the list's refresh time
     * and saved to preferences.
     */
    private String mQueryTime;
    private View mMainView;
    /**
     * Count of pages already loaded: 0 before any load or after falling back to cache, 1 after a
     * first load or refresh, plus one for each next page.
     */
    private int mPage = 0;
    /**
     * Created with the fragment, so its handler runs on the thread that constructs the fragment,
     * which is what lets the request threads post results for UI work.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);
    private List<DiscoveryDetail> mDiscoveryList = new ArrayList<>();

    /**
     * The inflated view is kept in mMainView and reused, so setup and the first query happen only
     * once per instance. The category, however, is parsed again on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        String args = arguments.getString(KEY_CATEGORY_DATA);
        mCategory = GsonUtils.parseJson(args, Category.class);

        if (mMainView == null)
        {
            mQueryTime = PreferenceUtils.getString(getActivity(), "refreshTime",
                    "discoveryRefeshTime", "");

            mMainView = inflater.inflate(R.layout.xyfx_fragment_discovery, null);
            initView();
            initListener();
            startQueryData();
        }

        return mMainView;
    }

    /**
     * Uses reflection to clear the private mFragmentManager field declared in the support Fragment
     * class once the fragment detaches. If that field is missing or cannot be written, the
     * lookup's exception is rethrown unchecked.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        Class<Fragment> clazz;
        try
        {
            clazz = Fragment.class;
            Field childFragmentManagerField = clazz.getDeclaredField("mFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(DiscoveryFragment.this, null);
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * The kept mMainView is detached from its old container here, so the next onCreateView can
     * return it and attach it to a new parent.
     */
    @Override
    public void onDestroyView()
    {
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        parent.removeView(mMainView);
        super.onDestroyView();
    }

    /**
     * Finds the list and the state view, inflates the banner header and sets the list adapter. The
     * banner is not shown until banner data arrives.
     */
    private void initView()
    {
        mNewsListView = (XListView) mMainView.findViewById(R.id.news_list);
        mNewsListView.setRefreshTime(mQueryTime);
        mRequestStateView = (RequestStateView) mMainView.findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.news_list);

        // banner view
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.xyfx_view_discovery_banner, null);
        mCustomViewPager = (CustomViewPager) mBannerView.findViewById(R.id.news_banner);
        mBannerTitle = (TextView) mBannerView.findViewById(R.id.news_banner_title);
        mBannerOrder = (TextView) mBannerView.findViewById(R.id.news_banner_order);

        mAdapter = new DiscoveryListVeiwAdapter(getActivity());
        // The banner is added as a header before setAdapter and removed right after. The adapter
        // is then set while a header exists, and handlerBannerData can add the banner later.
        mNewsListView.addHeaderView(mBannerView);
        mNewsListView.setAdapter(mAdapter);
        mNewsListView.removeHeaderView(mBannerView);

        initPager();
    }

    private void initListener()
    {
        mNewsListView.setXListViewListener(new LoadDataListener());
        mCustomViewPager.setOnPageChangeListener(new PageChangeListener());
        mNewsListView.setOnItemClickListener(new ItemClickListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
    }

    /**
     * Fills the pager with one placeholder image, so it has a page before any banner data arrives.
     */
    private void initPager()
    {
        List<View> views = new ArrayList<View>();
        ImageView defaultImage = new ImageView(getActivity());
        defaultImage.setImageResource(R.drawable.ic_advertisement01);
        defaultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(defaultImage);

        CustomViewPager.CustomerViewPagerAdapter customViewPagerAdapter = new CustomViewPager.CustomerViewPagerAdapter(views);
        mCustomViewPager.setAdapter(customViewPagerAdapter);
    }

    /**
     * 加载本地缓存的发现列表
     */
    private void loadLocalDiscovery()
    {
        mDiscoveryList = new ArrayList<>();
        mPage = 0;

        Activity activity = getActivity();

        if (activity != null)
        {
            if (!NetworkUtils.isConnectivityActive(activity))
            {
                ToastUtils.showToast(activity, R.string.network_is_disconnected);
            }

            // The cache key includes the category code, so each category keeps its own copy. It is
            // written by handleNormalEvent and handleRefreshEvent.
            String datajson = PreferenceUtils.getString(activity, "DataCache", "discoveryCache" + mCategory.code,
                    null);
            DiscoveryDetail.DiscoveryList dataList = GsonUtils.parseJson(datajson, DiscoveryDetail.DiscoveryList.class);
            if (dataList == null || dataList.data == null || dataList.data.size() == 0)
            {
                mRequestStateView.showFailedStatus();
            }
            else
            {
                mAdapter.setNewsData(dataList.data);
                mNewsListView.setPullLoadEnable(false);
                mRequestStateView.showSuccessfulStatus();
            }
        }
    }

    /**
     * Runs when the banner request fails. It replays the cached banner JSON through
     * handlerBannerData; if nothing is cached, the list stays without a banner header.
     */
    private void initBannerData()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            if (!NetworkUtils.isConnectivityActive(activity))
            {
                ToastUtils.showToast(activity, R.string.network_is_disconnected);
            }

            String datajson = PreferenceUtils.getString(activity, "DataCache", "discoveryBannerCache" + mCategory.code,
                    null);

            if (!StringUtils.isNullOrEmpty(datajson))
            {
                handlerBannerData(GsonUtils.parseJson(datajson, DiscoveryDetail.DiscoveryList.class));
            }
        }
    }

    /**
     * Starts the list and banner requests on two separate threads, so their results may reach the
     * handler in either order. The retry listener calls this too.
     */
    private void startQueryData()
    {
        startQueryingDiscoveryes();
        stratQueryBanner();
    }

    private void queryDiscoveryes(RequestType type)
    {
        // A new thread is started for every request. The runnable's constructor runs here, on the
        // caller's thread, so it reads mPage at the moment of the request.
        Thread thread = new Thread(new QueryingDicoveryesRunnable(type));
        thread.start();
    }

    private void startQueryingDiscoveryes()
    {
        queryDiscoveryes(RequestType.Normal);
        mRequestStateView.showRequestStatus();
    }

    /**
     * Handles the first-load result. On success it records the refresh time and caches the reply,
     * even one with no items, and fills the list when there is data. On failure it falls back to
     * the cache.
     */
    private void handleNormalEvent(boolean ok, DiscoveryDetail.DiscoveryList dataList)
    {
        if (ok)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                mNewsListView.setRefreshTime(mQueryTime);
                PreferenceUtils.putString(activity, "refreshTime", "discoveryRefeshTime", mQueryTime);

                if (dataList == null)
                {
                    mRequestStateView.showNothingStatus();
                }
                else
                {
                    PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code,
                            GsonUtils.objectToJson(dataList));
                    if (dataList.data == null || dataList.data.size() == 0)
                    {
                        mRequestStateView.showNothingStatus();
                    }
                    else
                    {
                        // A first load always holds page 1, so the next load-more asks for page 2.
                        mPage = 1;
                        mDiscoveryList = dataList.data;
                        fillNewsData(dataList);
                        mRequestStateView.showSuccessfulStatus();
                    }
                }
            }
        }
        else
        {
            loadLocalDiscovery();
        }
    }

    /**
     * Load-more stays enabled only while fewer items are shown than the total count the server
     * reports. For example, 20 items with a count of 45 enable it; 45 items with a count of 45
     * disable it.
     */
    private void fillNewsData(DiscoveryDetail.DiscoveryList dataList)
    {
        mAdapter.setNewsData(dataList.data);
        if (dataList.data.size() >= dataList.count)
        {
            mNewsListView.setPullLoadEnable(false);
        }
        else
        {
            mNewsListView.setPullLoadEnable(true);
        }
    }

    /**
     * Stops the load-more footer whatever the outcome. Only a non-empty page is appended; a failed
     * or empty page leaves mPage unchanged, so the next load-more asks for the same page again.
     */
    private void handleMoreEvent(boolean ok, DiscoveryDetail.DiscoveryList dataList)
    {
        mNewsListView.stopLoadMore();

        if (ok)
        {
            Activity activity = getActivity();
            if (activity != null && dataList != null && dataList.data != null && dataList.data.size() != 0)
            {
                mDiscoveryList.addAll(dataList.data);
                mAdapter.setNewsData(mDiscoveryList);
                // The running total in mDiscoveryList is compared with the reported count. For
                // example, after pages 1 and 2 of 20 rows each, 40 < 45 keeps load-more on; after
                // page 3 brings the total to 45, it turns off.
                if (mDiscoveryList.size() >= dataList.count)
                {
                    mNewsListView.setPullLoadEnable(false);
                }
                else
                {
                    mNewsListView.setPullLoadEnable(true);
                }

                mPage++;
            }
        }
    }

    /**
     * Stops the pull-to-refresh header first. A reply with items replaces the whole list, resets
     * paging to page 1 and updates the cache; an empty reply only updates the refresh time.
     */
    private void handleRefreshEvent(boolean ok, DiscoveryDetail.DiscoveryList dataList)
    {
        mNewsListView.stopRefresh();

        if (ok)
        {
            Activity activity = getActivity();
            if (activity != null && dataList != null)
            {
                mNewsListView.setRefreshTime(mQueryTime);
                PreferenceUtils.putString(activity, "refreshTime", "discoveryRefeshTime", mQueryTime);
                if (dataList.data != null && dataList.data.size() != 0)
                {
                    PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code,
                            GsonUtils.objectToJson(dataList));
                    mPage = 1;
                    mDiscoveryList = dataList.data;
                    fillNewsData(dataList);
                    mRequestStateView.showSuccessfulStatus();
                }
            }
        }
    }

    private void stratQueryBanner()
    {
        Thread thread = new Thread(new queryNewsBannerRunnable());
        thread.start();
    }

    /**
     * Caches the banner reply, makes the banner the list header and builds one image page per
     * item. An empty or missing reply changes nothing and keeps whatever banner was already shown.
     */
    private void handlerBannerData(DiscoveryDetail.DiscoveryList dataList)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            if (dataList == null || dataList.data == null || dataList.data.size() == 0)
            {
                //Empty News;
            }
            else
            {
                PreferenceUtils.putString(activity, "DataCache", "discoveryBannerCache" + mCategory.code,
                        GsonUtils.objectToJson(dataList));
                // The banner may already be a header from an earlier reply; it is added once.
                mNewsListView.removeHeaderView(mBannerView);
                mNewsListView.addHeaderView(mBannerView);
                mBannerList = dataList.data;

                List<View> bannerViews = new ArrayList<View>();
                for (int id = 0; id < dataList.data.size(); id++)
                {
                    ImageView view = new ImageView(activity);
                    View bannerView = initAdView(view, mBannerList.get(id));
                    if (bannerView != null)
                    {
                        bannerViews.add(bannerView);
                    }
                }

                // The pager's pages are replaced with the new images, and the title and the "1/N"
                // counter are reset to the first item, because the pager is taken to show page 0
                // again.
                mCustomViewPager.notifyDataSetChanged(bannerViews);

                mBannerTitle.setText(mBannerList.get(0).title);
                mBannerOrder.setText(1 + "/" + mBannerList.size());
            }
        }
    }

    /**
     * Turns the given ImageView into a banner page for one item. If downloadImage returns a
     * bitmap, it is shown cropped; otherwise a centred placeholder is shown, and the listener
     * registered just before can update the same view when the downloader reports. Returns null
     * only when the fragment has no activity.
     */
    private View initAdView(View view, DiscoveryDetail newsDetail)
    {
        Activity activity = getActivity();
        ImageView imageView = null;

        if (activity != null)
        {
            imageView = (ImageView) view;
            ImageDownloader.onDownloadListener listener = new DownloadListener(imageView);
            ImageDownloader downloader = new ImageDownloader(activity, ImageDownloader.ImageType.NEWS);
            downloader.setOnDownloadListener(listener);

            String adImageUrl = newsDetail.thumbnail;
            Bitmap bitmap = downloader.downloadImage(adImageUrl);
            if (bitmap == null)
            {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.ic_default_load);
            }
            else
            {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
            }

            imageView.setOnClickListener(new ViewPageClickListener(newsDetail));
        }

        return imageView;
    }

    /**
     * Opens the detail screen with the item under the "discovery" extra. This putExtra overload
     * requires DiscoveryDetail to be Serializable or Parcelable.
     */
    private void StartDiscoveryDetail(DiscoveryDetail newsDetail)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            Intent intent = new Intent(activity, DiscoveryDetailActivity.class);
            intent.putExtra("discovery", newsDetail);
            startActivity(intent);
        }
    }

    /**
     * Fetches one page of 20 rows for the category on a background thread. It then posts a message
     * whose code matches the request type and whether the reply counts as successful.
     */
    private class QueryingDicoveryesRunnable implements Runnable
    {
        private RequestType mType;
        private int mQueryPage;
        private QueryingDiscoveryParams mParam;

        public QueryingDicoveryesRunnable(RequestType type)
        {
            mType = type;
            // Load-more asks for the page after the last one loaded, so mPage 1 asks for page 2.
            // Refresh and first load always ask for page 1.
            mQueryPage = (mType == RequestType.More ? mPage + 1 : 1);

            mParam = new QueryingDiscoveryParams();
            mParam.setCategoryCode(mCategory.code);
            mParam.setPage(mQueryPage);
            mParam.setRow(20);
        }

        @Override
        public void run()
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                ZteSynHttpClient httpClient = HttpClientFactory.buildSynHttpClient(activity);
                DiscoveryDetail.DiscoveryListData result = httpClient.queryDiscoveryList(mParam);
                Message msg;
                // Only a non-null result with result code 1 counts as success. Anything else sends
                // the type's error code with no data.
                if (result == null || result.mResultCode != 1)
                {
                    if (mType == RequestType.More)
                    {
                        msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_ERROR);
                    }
                    else if (mType == RequestType.Refresh)
                    {
                        msg = mHandler.obtainMessage(EVENT_REFRESH_DISCOVERY_ERROR);
                    }
                    else
                    {
                        msg = mHandler.obtainMessage(EVENT_DISCOVERY_ERROR);
                    }
                }
                else
                {
                    if (mType == RequestType.More)
                    {
                        msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_OK, result.mData);
                    }
                    else
                    {
                        // The server time is kept only for first loads and refreshes, which reset
                        // the list. A next page leaves the refresh time as it was.
                        mQueryTime = result.mRequestTime;
                        msg = mHandler.obtainMessage((mType == RequestType.Refresh ? EVENT_REFRESH_DISCOVERY_OK : EVENT_DISCOVERY_OK), result.mData);
                    }
                }

                msg.sendToTarget();
            }
        }
    }

    /**
     * Fetches the category's banner items on a background thread and posts EVENT_BANNER_OK with
     * the data, or EVENT_BANNER_ERROR.
     */
    private class queryNewsBannerRunnable implements Runnable
    {
        @Override
        public void run()
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                ZteSynHttpClient httpClient = HttpClientFactory.buildSynHttpClient(activity);
                DiscoveryDetail.DiscoveryListData result = httpClient.queryDiscoveryBanners(mCategory.code, 0);

                Message msg;
                if (result == null || result.mResultCode != 1)
                {
                    msg = mHandler.obtainMessage(EVENT_BANNER_ERROR);
                }
                else
                {
                    msg = mHandler.obtainMessage(EVENT_BANNER_OK, result.mData);
                }

                msg.sendToTarget();
            }
        }
    }

    /**
     * Connects the list's pull-to-refresh and load-more gestures to new background requests of the
     * matching type.
     */
    private class LoadDataListener implements XListView.IXListViewListener
    {
        @Override
        public void onRefresh()
        {
            queryDiscoveryes(RequestType.Refresh);
        }

        @Override
        public void onLoadMore()
        {
            queryDiscoveryes(RequestType.More);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The list view has header views, so subtract them to get the index
            // used in mAdapter
            int index = position - mNewsListView.getHeaderViewsCount();
            // Positions outside the data rows, such as a header or footer, open nothing.
            if (index >= 0 && index < mAdapter.getCount())
            {
                DiscoveryDetail detail = mAdapter.getItem(index);
                StartDiscoveryDetail(detail);
            }
        }
    }

    /**
     * Updates the banner title and the 1-based "position/total" counter when the user swipes to a
     * page. For example, page index 2 of 5 shows "3/5".
     */
    private class PageChangeListener implements CustomViewPager.CustomOnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Page indexes match mBannerList indexes, because handlerBannerData builds one page
            // per item in list order.
            mBannerTitle.setText(mBannerList.get(position).title);
            mBannerOrder.setText((position + 1) + "/" + mBannerList.size());
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }

    /**
     * Opens the detail screen for the banner item this page was built from.
     */
    private class ViewPageClickListener implements View.OnClickListener
    {
        private DiscoveryDetail mDiscoveryDetail;

        public ViewPageClickListener(DiscoveryDetail newsDetail)
        {
            mDiscoveryDetail = newsDetail;
        }

        @Override
        public void onClick(View v)
        {
            StartDiscoveryDetail(mDiscoveryDetail);
        }
    }

    /**
     * Updates one banner page when its image download finishes: a loaded bitmap is shown cropped,
     * and a failure shows the centred default image.
     */
    private class DownloadListener implements ImageDownloader.onDownloadListener
    {
        private ImageView mImageView;

        public DownloadListener(ImageView imageView)
        {
            mImageView = imageView;
        }

        @Override
        public void onSuccess(Bitmap bitmap)
        {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onFailed()
        {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setImageResource(R.drawable.ic_default_load);
        }
    }

    /**
     * Retry from the state view repeats both the list and the banner requests.
     */
    private class RetryListener implements RequestStateView.OnRetryListener
    {
        @Override
        public void onClick()
        {
            startQueryData();
        }
    }

    /**
     * Static, and holds the fragment only weakly, so pending messages do not keep a destroyed
     * fragment alive. Messages that arrive after the fragment is collected or detached from its
     * activity are dropped.
     */
    private static class CustomerHandler extends Handler
    {
        private WeakReference<DiscoveryFragment> mFragment;

        public CustomerHandler(DiscoveryFragment f)
        {
            mFragment = new WeakReference<DiscoveryFragment>(f);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Each message code maps to one handler method; the codes are read from the fragment
            // instance because they are instance fields.
            DiscoveryFragment f = mFragment.get();
            if (f != null)
            {
                if (f.getActivity() != null)
                {
                    if (msg.what == f.EVENT_DISCOVERY_OK)
                    {
                        f.handleNormalEvent(true, (DiscoveryDetail.DiscoveryList) msg.obj);
                    }
                    else if (msg.what == f.EVENT_DISCOVERY_ERROR)
                    {
                        f.handleNormalEvent(false, null);
                    }
                    else if (msg.what == f.EVENT_MORE_DISCOVERY_OK)
                    {
                        f.handleMoreEvent(true, (DiscoveryDetail.DiscoveryList) msg.obj);
                    }
                    else if (msg.what == f.EVENT_MORE_DISCOVERY_ERROR)
                    {
                        f.handleMoreEvent(false, null);
                    }
                    else if (msg.what == f.EVENT_REFRESH_DISCOVERY_OK)
                    {
                        f.handleRefreshEvent(true, (DiscoveryDetail.DiscoveryList) msg.obj);
                    }
                    else if (msg.what == f.EVENT_REFRESH_DISCOVERY_ERROR)
                    {
                        f.handleRefreshEvent(true, null);
                    }
                    else if (msg.what == f.EVENT_BANNER_OK)
                    {
                        f.handlerBannerData((DiscoveryDetail.DiscoveryList) msg.obj);
                    }
                    else if (msg.what == f.EVENT_BANNER_ERROR)
                    {
                        f.initBannerData();
                    }
                }
            }
        }
    }
}
