/*
 * Exercises the news screen: category tabs, a list with a banner header, loading more pages,
 * pull-to-refresh, offline failure with retry, and reading from cache. Further tests open a row
 * and a banner page, check the article's hit count, and share to WeChat. hits() reads the news
 * list back from the server to see the count change. Sharing is checked through log entries under
 * the "WXAPI" tag, whose text carries the scene, title, description and link.
 */
package com.belnemex.hnzyydx.news;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.firstList;
import static com.belnemex.hnzyydx.AppDriver.installWeChat;
import static com.belnemex.hnzyydx.AppDriver.rows;
import static com.belnemex.hnzyydx.AppDriver.setOnline;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.NewsDetail;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.common.widget.PagerSlidingTabStrip;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.news.activity.NewsActivity;
import com.belnemex.hnzyydx.news.activity.NewsDetailWebActivity;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    @Test
    public void tabsListBannerMoreAndRefresh() {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        XListView list = firstList(activity);
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.news_tabs)).getChildAt(0);
        // The tab strip's first child holds one view per category, so 3 children means three tabs.
        // The first page of the first tab holds 20 rows.
        assertEquals(3, tabs.getChildCount());
        assertEquals(20, rows(list));

        // The banner counter reads "1/3" once the banner data has loaded.
        waitUntil(() -> text(activity, R.id.news_banner_order).equals("1/3"));
        assertEquals("Campus news 3", text(activity, R.id.news_banner_title));
        // The CustomViewPager holds the real ViewPager as its first child. Moving that pager to
        // item 1 updates the counter and title at once, so no wait is needed.
        ViewPager banner = (ViewPager) ((CustomViewPager) activity.findViewById(R.id.news_banner)).getChildAt(0);
        banner.setCurrentItem(1);
        assertEquals("2/3", text(activity, R.id.news_banner_order));
        assertEquals("Campus news 2", text(activity, R.id.news_banner_title));

        // One load-more gives 20 + 3 = 23 rows. A second tap, followed by 100 of advanced time,
        // adds nothing because no rows remain to load.
        AppDriver.tapFooter(list);
        waitUntil(() -> rows(list) == 23);
        AppDriver.tapFooter(list);
        AppDriver.advance(100);
        assertEquals("all 23 are there: no more to load", 23, rows(list));

        // Refresh swaps in the first page again (20 rows) instead of appending to the 23.
        AppDriver.pullDown(list);
        waitUntil(() -> rows(list) == 20);
    }

    @Test
    public void offlineShowsTheFailedStateWithRetryThenTheCache() {
        // With the network off from the start, the list shows its failed state with retry text and
        // a toast.
        setOnline(false);
        NewsActivity first = Robolectric.setupActivity(NewsActivity.class);
        AppDriver.waitForText(first, "Loading failed. Tap to try again");
        assertEquals("The network is off", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // Once back online, tapping the failed-state view retries, and the 20 rows are present
        // right after the click.
        first.findViewById(R.id.net_state_view).performClick();
        assertEquals(20, rows(firstList(first)));

        setOnline(false);
        // A new activity while offline shows the 20 rows kept from the last load. Its footer does
        // not page.
        NewsActivity second = Robolectric.setupActivity(NewsActivity.class);
        XListView cached = firstList(second);
        assertEquals("the cached list", 20, rows(cached));
        AppDriver.tapFooter(cached);
        AppDriver.advance(100);
        assertEquals("no paging on the cached list", 20, rows(cached));
    }

    @Test
    public void theBannerIsOneHeaderAfterTheFailedListIsRetried() {
        // The shared scenario in AppDriver receives the activity class and the list request path
        // it concerns.
        AppDriver.retryAfterOnlyTheListFailed(NewsActivity.class, "news!queryNewsList");
    }

    @Test
    public void aRowOpensItsPageCountsAHitAndShares() throws Exception {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        XListView list = firstList(activity);
        // Adapter positions count header views, so both the item read and the click use the header
        // count as the first row's position.
        NewsDetail first = (NewsDetail) list.getAdapter().getItem(list.getHeaderViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        NewsDetailWebActivity detail = next(activity, NewsDetailWebActivity.class).get();
        // The row reaches the detail screen as JSON in the "newsData" extra, and its parsed id
        // must match the clicked row.
        assertEquals(first.id, GsonUtils.parseJson(detail.getIntent().getStringExtra("newsData"), NewsDetail.class).id);
        WebView page = (WebView) detail.findViewById(R.id.wjy_news_detail_content_area);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/enrol/webview/news.html?newsId=" + first.id));
        // hits() reports 0 when the item has no "hits" field, so a value of 1 means this single
        // opening was counted.
        waitUntil(() -> hits(first.id) == 1);

        click(detail, R.id.wjy_news_detail_share_image);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_weixin).performClick();
        // With no WeChat installed, sharing stops at a toast.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

        // With this installed value, Moments sharing is refused by toast, while sharing to a chat
        // goes through and is logged.
        installWeChat(0x21010001);
        share.getContentView().findViewById(R.id.share_pyq).performClick();
        assertEquals("This WeChat cannot share to Moments", ShadowToast.getTextOfLatestToast());
        share.getContentView().findViewById(R.id.share_weixin).performClick();
        // The first WXAPI entry is the chat share, because the refused Moments tap logged nothing.
        String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
        assertTrue(sent, sent.contains("scene session") && sent.contains("title " + first.title)
                && sent.contains("description " + first.subTitle) && sent.contains("news.html?newsId=" + first.id));

        // After installing the other value, Moments sharing goes through and becomes the second
        // log entry.
        installWeChat(0x21020001);
        share.getContentView().findViewById(R.id.share_pyq).performClick();
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.contains("scene timeline"));
    }

    @Test
    public void aBannerPageOpensItsNews() {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        // Called only to wait for the list to load, so that the banner data is there too.
        firstList(activity);
        waitUntil(() -> text(activity, R.id.news_banner_order).equals("1/3"));
        ViewPager banner = (ViewPager) ((CustomViewPager) activity.findViewById(R.id.news_banner)).getChildAt(0);
        // The pager's first child is clicked, and the page opened must end with newsId=n3.
        View page = banner.getChildAt(0);
        page.performClick();
        NewsDetailWebActivity detail = next(activity, NewsDetailWebActivity.class).get();
        assertFalse(detail.isFinishing());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wjy_news_detail_content_area)).getLastLoadedUrl()
                .endsWith("newsId=n3"));
    }

    /**
     * Asks the server for up to 50 campus rows, more than the 23 the list holds, and finds the
     * item by id. It returns -1 for an unknown id, which no awaited count matches.
     */
    static int hits(String newsId) throws Exception {
        for (JsonElement news : AppDriver.server("news!queryNewsList?categoryCode=campus&rows=50")
                .getAsJsonObject("data").getAsJsonArray("data")) {
            if (news.getAsJsonObject().get("id").getAsString().equals(newsId)) {
                return news.getAsJsonObject().has("hits") ? news.getAsJsonObject().get("hits").getAsInt() : 0;
            }
        }
        return -1;
    }
}
