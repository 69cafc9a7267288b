/*
 * Shows a pull-to-refresh list of discovery items for one category, with a swipeable banner as a
 * header above it. Creating the view starts two background threads, one for list pages and one for
 * banners. Each thread posts its result as a message to CustomerHandler, which passes it to the
 * handle methods on the thread that created the fragment. Successful replies are stored through
 * PreferenceUtils under keys built from the category code, and a failed first load or banner query
 * falls back to those stored copies. mPage and mDiscoveryList hold the paging state: load-more
 * requests extend it and refresh requests reset it.
 */
package com.belnemex.hnzyydx.profile.fragment;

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
import com.belnemex.hnzyydx.profile.activity.ProfileDetailActivity;
import com.belnemex.hnzyydx.profile.adapter.ProfileListVeiwAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment
{
    /**
     * Argument key under which the caller passes the category as JSON; onCreateView parses it with
     * GsonUtils.
     */
    public static final String KEY_CATEGORY_DATA = "Category";

    /**
     * Message codes the worker runnables post to mHandler. Each success/error pair belongs to one
     * request kind, and CustomerHandler maps each code to its handler method.
     */
    private final int EVENT_DISCOVERY_OK = 1;
    private final int EVENT_DISCOVERY_ERROR = 2;
    private final int EVENT_MORE_DISCOVERY_OK = 3;
    private final int EVENT_MORE_DISCOVERY_ERROR = 4;
    private final int EVENT_REFRESH_DISCOVERY_OK = 5;
    private final int EVENT_REFRESH_DISCOVERY_ERROR = 6;
    private final int EVENT_BANNER_OK = 7;
    private final int EVENT_BANNER_ERROR = 8;

    private XListView mNewsListView;
    private ProfileListVeiwAdapter mAdapter;
    private RequestStateView mRequestStateView;
    private View mMainView;
    private CustomViewPager mCustomViewPager;
    private View mBannerView;
    private TextView mBannerTitle;
    private TextView mBannerOrder;
    /**
     * Items shown so far across all loaded pages. Load-more appends to it, while a first load or
     * refresh replaces it with the reply's list.
     */
    private List<DiscoveryDetail> mDiscoveryList;
    /**
     * Banner items in pager order; onPageSelected indexes into it by page position.
     */
    private List<DiscoveryDetail> mBannerList;
    private Category mCategory;
    /**
     * Last page number loaded. It is 0 before any successful load or after a cache fallback and 1
     * after a first load or refresh, and each load-more adds one.
     */
    private int mPage = 0;
    /**
     * Request time from the last successful first load or refresh. It is written on a worker
     * thread before the message is sent, then shown as the list's refresh time.
     */
    private String mQueryTime;
    /**
     * Created when the fragment is constructed, so the handler is tied to that thread's Looper and
     * result messages are processed there.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);

    /**
     * Selects which pair of event codes a list query reports with, and whether it asks for the
     * next page or for page 1.
     */
    private enum RequestType
    {
        Normal, Refresh, More
    };

    public ProfileFragment()
    {
        mDiscoveryList = new ArrayList<DiscoveryDetail>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String data = getArguments().getString(KEY_CATEGORY_DATA);
        mCategory = GsonUtils.parseJson(data, Category.class);
        // The category is parsed on every call, but the view is inflated and queries are started
        // only the first time. Later calls reuse the kept mMainView, which onDestroyView detaches
        // from its old parent.
        if (mMainView == null)
        {
            mMainView = inflater.inflate(R.layout.xyfx_fragment_discovery, null);
            initView();
            initListener();
            startQueryData();
        }
        return mMainView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Reset the support library's private fragment manager field via reflection
        try
        {
            Field childFragmentManager = Fragment.class.getDeclaredField("mFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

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

    @Override
    public void onDestroyView()
    {
        // mMainView is kept for reuse, so it is removed from its old container here. The next
        // onCreateView can then return it into a new one.
        ViewGroup parent = (ViewGroup) mMainView.getParent();
        parent.removeView(mMainView);
        super.onDestroyView();
    }

    private void initView()
    {
        mNewsListView = (XListView) mMainView.findViewById(R.id.news_list);
        mNewsListView.setRefreshTime(mQueryTime);
        mRequestStateView = (RequestStateView) mMainView.findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.news_list);

        // The banner is inflated on its own so it can serve as a list header view rather than as
        // part of the fragment layout.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.xyfx_view_discovery_banner, null);
        mCustomViewPager = (CustomViewPager) mBannerView.findViewById(R.id.news_banner);
        mBannerTitle = (TextView) mBannerView.findViewById(R.id.news_banner_title);
        mBannerOrder = (TextView) mBannerView.findViewById(R.id.news_banner_order);

        mAdapter = new ProfileListVeiwAdapter(getActivity());

        // The banner header is added before setAdapter and removed again until banner data arrives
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
     * Fills the pager with one local placeholder image so it has a page before any banner data
     * arrives; handlerBannerData later swaps in downloaded pages.
     */
    private void initPager()
    {
        List<View> viewContainer = new ArrayList<View>();
        ImageView imageView 
        = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.ic_advertisement01);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewContainer.add(imageView);
        mCustomViewPager.setAdapter(new CustomViewPager.CustomerViewPagerAdapter(viewContainer));
    }

    /**
     * Fallback after a failed first load. It resets paging, then shows the list stored under the
     * category's key if that list has items, with load-more turned off. Otherwise it shows the
     * failed state, whose retry restarts both queries.
     */
    private void loadLocalDiscovery()
    {
        mDiscoveryList = new ArrayList<DiscoveryDetail>();
        mPage = 0;

        Activity activity = getActivity();
        if (activity != null)
        {
            // The toast only informs the user; the stored list is read whether or not a network is
            // connected.
            if (!NetworkUtils.isConnectivityActive(activity))
            {
                ToastUtils.showToast(activity, R.string.network_is_disconnected);
            }
            String datajson = PreferenceUtils.getString(activity, "DataCache", "PrifileCache" + mCategory.code, null);
            DiscoveryDetail.DiscoveryList newsList = GsonUtils.parseJson(datajson, DiscoveryDetail.DiscoveryList.class);
            if (newsList != null && newsList.data != null && newsList.data.size() != 0)
            {
                mAdapter.setNewsData(newsList.data);
                mNewsListView.setPullLoadEnable(false);
                mRequestStateView.showSuccessfulStatus();
            }
            else
            {
                mRequestStateView.showFailedStatus();
            }
        }
    }

    /**
     * Fallback after a banner query error. It reads the banner list stored under the category's
     * key and passes it to handlerBannerData, which ignores it unless it has items.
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
            String dataJson = PreferenceUtils.getString(activity, "DataCache", "ProfileBannerCache" + mCategory.code, null);
            if (!StringUtils.isNullOrEmpty(dataJson))
            {
                handlerBannerData(GsonUtils.parseJson(dataJson, DiscoveryDetail.DiscoveryList.class));
            }
        }
    }

    /**
     * Runs both queries. It is used at creation and on retry, so a retry also fetches the banner
     * again.
     */
    private void startQueryData()
    {
        startQueryingDiscoveryes();
        stratQueryBanner();
    }

    /**
     * Each call starts a new thread. The runnable's constructor runs here on the calling thread,
     * so it captures mPage as it is at this moment.
     */
    private void queryDiscoveryes(RequestType type)
    {
        QueryingDicoveryesRunnable runnable = new QueryingDicoveryesRunnable(type);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void startQueryingDiscoveryes()
    {
        queryDiscoveryes(RequestType.Normal);
        mRequestStateView.showRequestStatus();
    }

    /**
     * Handles the first-page result. On success with a non-null reply it stores the reply even
     * when it is empty, then shows either the empty state or the list as page 1. On error it falls
     * back to the stored list through loadLocalDiscovery.
     */
    private void handleNormalEvent(boolean success, DiscoveryDetail.DiscoveryList newsList)
    {
        if (success)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                mNewsListView.setRefreshTime(mQueryTime);
                if (newsList == null)
                {
                    mRequestStateView.showNothingStatus();
                }
                else
                {
                    PreferenceUtils.putString(activity, "DataCache", "PrifileCache" + mCategory.code, GsonUtils.objectToJson(newsList));
                    if (newsList.data == null || newsList.data.size() == 0)
                    {
                        mRequestStateView.showNothingStatus();
                    }
                    else
                    {
                        mPage = 1;
                        mDiscoveryList = newsList.data;
                        fillNewsData(newsList);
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
     * Shows the given list and enables load-more only while fewer items are loaded than the
     * server's total count. For example, with 20 items of 45, pull-load stays on.
     */
    private void fillNewsData(DiscoveryDetail.DiscoveryList newsList)
    {
        mAdapter.setNewsData(newsList.data);
        if (newsList.data.size() >= newsList.count)
        {
            mNewsListView.setPullLoadEnable(false);
        }
        else
        {
            mNewsListView.setPullLoadEnable(true);
        }
    }

    /**
     * Appends a further page. stopLoadMore runs first so the footer's loading state ends even on
     * an error or an empty reply, which change nothing else. Example: with 20 loaded and count 45,
     * a 20-item reply makes 40, load-more stays on and mPage goes from 1 to 2. The next 5 items
     * make 45 and turn load-more off.
     */
    private void handleMoreEvent(boolean success, DiscoveryDetail.DiscoveryList newsList)
    {
        mNewsListView.stopLoadMore();
        if (success)
        {
            Activity activity = getActivity();
            if (activity != null && newsList != null && newsList.data != null && newsList.data.size() != 0)
            {
                mDiscoveryList.addAll(newsList.data);
                mAdapter.setNewsData(mDiscoveryList);
                if (mDiscoveryList.size() >= newsList.count)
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
     * Replaces the list with a fresh page 1 and stores it. stopRefresh runs first so the header
     * indicator always ends. A null or empty reply leaves the current list and state as they were.
     */
    private void handleRefreshEvent(boolean success, DiscoveryDetail.DiscoveryList newsList)
    {
        mNewsListView.stopRefresh();
        if (success)
        {
            Activity activity = getActivity();
            if (activity != null && newsList != null)
            {
                mNewsListView.setRefreshTime(mQueryTime);
                if (newsList.data != null && newsList.data.size() != 0)
                {
                    PreferenceUtils.putString(activity, "DataCache", "PrifileCache" + mCategory.code, GsonUtils.objectToJson(newsList));
                    mPage = 1;
                    mDiscoveryList = newsList.data;
                    fillNewsData(newsList);
                    mRequestStateView.showSuccessfulStatus();
                }
            }
        }
    }

    /**
     * The banner query runs on its own thread, independent of the list query, so either reply may
     * arrive first.
     */
    private void stratQueryBanner()
    {
        queryNewsBannerRunnable runnable = new queryNewsBannerRunnable();
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Applies banner data only when it has items. It stores the data, shows the header, builds one
     * image page per item, and starts the title and counter at the first item, e.g. "1/3" for
     * three banners.
     */
    private void handlerBannerData(DiscoveryDetail.DiscoveryList discoveryList)
    {
        Activity activity = getActivity();
        if (activity != null && discoveryList != null && discoveryList.data != null && discoveryList.data.size() != 0)
        {
            PreferenceUtils.putString(activity, "DataCache", "ProfileBannerCache" + mCategory.code, GsonUtils.objectToJson(discoveryList));
            // The header can be added here only because one existed when setAdapter ran in
            // initView. It may already be there from an earlier reply; it is added once.
            mNewsListView.removeHeaderView(mBannerView);
            mNewsListView.addHeaderView(mBannerView);

            mBannerList = discoveryList.data;
            List<View> viewContainer = new ArrayList<View>();
            for (int i = 0; i < discoveryList.data.size(); i++)
            {
                ImageView imageView = new ImageView(activity);
                View view = initAdView(imageView, mBannerList.get(i));
                // initAdView returns null once the fragment has lost its activity, so such pages
                // are left out.
                if (view != null)
                {
                    viewContainer.add(view);
                }
            }
            mCustomViewPager.notifyDataSetChanged(viewContainer);
            mBannerTitle.setText(mBannerList.get(0).title);
            mBannerOrder.setText("1" + "/" + mBannerList.size());

        }
    }

    /**
     * Shows the bitmap if downloadImage returns one at once. Otherwise a placeholder is shown with
     * CENTER_INSIDE, and the DownloadListener can put in the real image when the download
     * finishes. Tapping the page opens that item's detail in both cases.
     */
    private View initAdView(View view, DiscoveryDetail newsDetail)
    {
        Activity activity = getActivity();
        if (activity == null)
            return null;
        ImageView imageView = (ImageView) view;
        ImageDownloader downloadImage = new ImageDownloader(activity, ImageDownloader.ImageType.NEWS);
        downloadImage.setOnDownloadListener(new DownloadListener(imageView));
        String adImageUrl = newsDetail.thumbnail;
        Bitmap bitmap = downloadImage.downloadImage(adImageUrl);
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
        return imageView;
    }

    /**
     * Opens the detail screen with the item serialized as JSON under the "DiscoveryData" extra;
     * does nothing when the fragment is detached.
     */
    private void StartDiscoveryDetail(DiscoveryDetail newsDetail)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            Intent intent = new Intent(activity, ProfileDetailActivity.class);
            intent.putExtra("DiscoveryData", GsonUtils.objectToJson(newsDetail));
            startActivity(intent);
        }
    }

    /**
     * Static, and holds the fragment weakly, so queued messages do not keep a destroyed fragment
     * alive. Messages for a fragment that was collected or is no longer attached are dropped.
     */
    private static class CustomerHandler extends Handler
    {
        private WeakReference<ProfileFragment> mFragment;

        public CustomerHandler(ProfileFragment fragment)
        {
            mFragment = new WeakReference<ProfileFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            ProfileFragment fragment = mFragment.get();
            if (fragment != null && fragment.getActivity() != null)
            {
                if (msg.what == fragment.EVENT_DISCOVERY_OK)
                {
                    fragment.handleNormalEvent(true, (DiscoveryDetail.DiscoveryList) msg.obj);
                }
                else if (msg.what == fragment.EVENT_DISCOVERY_ERROR)
                {
                    fragment.handleNormalEvent(false, null);
                }
                else if (msg.what == fragment.EVENT_MORE_DISCOVERY_OK)
                {
                    fragment.handleMoreEvent(true, (DiscoveryDetail.DiscoveryList) msg.obj);
                }
                else if (msg.what == fragment.EVENT_MORE_DISCOVERY_ERROR)
                {
                    fragment.handleMoreEvent(false, null);
                }
                else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_OK)
                {
                    fragment.handleRefreshEvent(true, (DiscoveryDetail.DiscoveryList) msg.obj);
                }
                else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_ERROR)
                {
                    fragment.handleRefreshEvent(true, null);
                }
                else if (msg.what == fragment.EVENT_BANNER_OK)
                {
                    fragment.handlerBannerData((DiscoveryDetail.DiscoveryList) msg.obj);
                }
                else if (msg.what == fragment.EVENT_BANNER_ERROR)
                {
                    fragment.initBannerData();
                }
            }
        }
    }

    /**
     * Performs one list query on a worker thread, with the page and parameters fixed in the
     * constructor at 20 rows per page. A More request asks for mPage + 1, so page 2 after a first
     * load, while Normal and Refresh always ask for page 1.
     */
    private class QueryingDicoveryesRunnable implements Runnable
    {
        private RequestType mType;
        private QueryingDiscoveryParams mParam;
        private int mQueryPage;

        public QueryingDicoveryesRunnable(RequestType type)
        {
            mType = type;
            mQueryPage = (mType == RequestType.More) ? mPage + 1 : 1;
            mParam = new QueryingDiscoveryParams();
            mParam.setCategoryCode(mCategory.code);
            mParam.setPage(mQueryPage);
            mParam.setRow(20);
        }

        @Override
        public void run()
        {
            // Nothing is posted if the fragment is detached when the thread starts, so no handler
            // method runs for that request.
            Activity activity = getActivity();
            if (activity != null)
            {
                ZteSynHttpClient httpClient = HttpClientFactory.buildSynHttpClient(activity);
                DiscoveryDetail.DiscoveryListData response = httpClient.queryDiscoveryList(mParam);
                Message message;
                // A result code other than 1 counts as a failure just like a null response, and
                // the message code is then chosen by request type.
                if (response == null || response.mResultCode != 1)
                {
                    if (mType == RequestType.More)
                    {
                        message = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_ERROR);
                    }
                    else if (mType == RequestType.Refresh)
                    {
                        message = mHandler.obtainMessage(EVENT_REFRESH_DISCOVERY_ERROR);
                    }
                    else
                    {
                        message = mHandler.obtainMessage(EVENT_DISCOVERY_ERROR);
                    }
                }
                else
                {
                    if (mType == RequestType.More)
                    {
                        message = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_OK, response.mData);
                    }
                    else
                    {
                        // Only first-load and refresh replies update the stored request time;
                        // load-more leaves it unchanged.
                        mQueryTime = response.mRequestTime;
                        int event = (mType == RequestType.Refresh) ? EVENT_REFRESH_DISCOVERY_OK : EVENT_DISCOVERY_OK;
                        message = mHandler.obtainMessage(event, response.mData);
                    }
                }
                message.sendToTarget();
            }
        }
    }

    /**
     * Pull-down and pull-up gestures start a Refresh or a More query, each on a new thread.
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
            // List positions include header views, so they are shifted to adapter indices; with
            // one header, position 3 opens item 2. Header rows and positions past the last item
            // are ignored.
            int curpos = position - mNewsListView.getHeaderViewsCount();
            if (curpos >= 0 && curpos < mAdapter.getCount())
            {
                StartDiscoveryDetail(mAdapter.getItem(curpos));
            }
        }
    }

    /**
     * Keeps the banner title and the "n/total" counter in step with the selected page, e.g.
     * position 2 of 5 gives "3/5".
     */
    private class PageChangeListener implements CustomViewPager.CustomOnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            mBannerTitle.setText(mBannerList.get(position).title);
            mBannerOrder.setText((position + 1) + "/" + mBannerList.size());
        }
    }

    /**
     * Retry from the failed state runs both the list and the banner queries again.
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
     * Holds the banner item its page was built for, so a tap opens that item's detail.
     */
    private class ViewPageClickListener implements View.OnClickListener
    {
        private DiscoveryDetail mDiscoveryDetail;

        public ViewPageClickListener(DiscoveryDetail discoveryDetail)
        {
            mDiscoveryDetail = discoveryDetail;
        }

        @Override
        public void onClick(View v)
        {
            StartDiscoveryDetail(mDiscoveryDetail);
        }

    }

    /**
     * Applies the result of an image download to the banner page it was created for: a crop-scaled
     * bitmap on success, a centered placeholder on failure.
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
     * Requests banners for the fragment's category with 0 as the second argument, then posts the
     * reply or an error code to mHandler. Like the list runnable, it posts nothing if the fragment
     * is detached when it runs.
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
                DiscoveryDetail.DiscoveryListData response = httpClient.queryDiscoveryBanners(mCategory.code, 0);
                Message message;
                if (response == null || response.mResultCode != 1)
                {
                    message = mHandler.obtainMessage(EVENT_BANNER_ERROR);
                }
                else
                {
                    message = mHandler.obtainMessage(EVENT_BANNER_OK, response.mData);
                }
                message.sendToTarget();
            }
        }
    }
}
