/*
 * Exercises the school profile screen the way the news tests do: one tab per category, the list
 * and its one-page banner, refresh, and the offline cache. Opening an article must raise its hit
 * count by one, and sharing must log the article's link and title. hits() reads the article list
 * back from the server for that check.
 */
package com.belnemex.hnzyydx.profile;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.firstList;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.rows;
import static com.belnemex.hnzyydx.AppDriver.setOnline;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.widget.PagerSlidingTabStrip;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.profile.activity.ProfileDetailActivity;
import com.belnemex.hnzyydx.profile.activity.SchoolProfileActivity;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    @Test
    public void aTabPerCategoryWithListBannerRefreshAndCache() {
        SchoolProfileActivity activity = Robolectric.setupActivity(SchoolProfileActivity.class);
        XListView list = firstList(activity);
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.news_tabs)).getChildAt(0);
        // Two categories give two tabs. visibleTexts gathers the text inside the first tab,
        // trimmed before it is compared.
        assertEquals(2, tabs.getChildCount());
        assertEquals("History", AppDriver.visibleTexts(tabs.getChildAt(0)).trim());
        // Two rows, with one banner page, so the counter reads "1/1".
        assertEquals(2, rows(list));
        waitUntil(() -> text(activity, R.id.news_banner_order).equals("1/1"));
        assertEquals("Our history", text(activity, R.id.news_banner_title));
        // Refresh loads the same two rows again.
        AppDriver.pullDown(list);
        waitUntil(() -> rows(list) == 2);

        // Offline, a new activity shows the two rows kept from the earlier load.
        setOnline(false);
        SchoolProfileActivity offline = Robolectric.setupActivity(SchoolProfileActivity.class);
        assertEquals("the cached list", 2, rows(firstList(offline)));
    }

    @Test
    public void theBannerIsOneHeaderAfterTheFailedListIsRetried() {
        // Same shared scenario as for news, given this screen's list request path.
        AppDriver.retryAfterOnlyTheListFailed(SchoolProfileActivity.class, "article!queryArticleList");
    }

    @Test
    public void anArticleOpensCountsAHitAndShares() throws Exception {
        SchoolProfileActivity activity = Robolectric.setupActivity(SchoolProfileActivity.class);
        XListView list = firstList(activity);
        // Positions count header views, so the header count is the first row's position.
        DiscoveryDetail first = (DiscoveryDetail) list.getAdapter().getItem(list.getHeaderViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ProfileDetailActivity detail = next(activity, ProfileDetailActivity.class).get();
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wjy_news_detail_content_area)).getLastLoadedUrl()
                .endsWith("/enrol/webview/discover.html?newsId=" + first.id));
        // These rows carry their own hit count, so the expected value is the row's count plus one.
        waitUntil(() -> hits(first.id) == first.hits + 1);

        // The WeChat value is installed before the share tap so that the chat share is logged as
        // the first WXAPI entry.
        AppDriver.installWeChat(0x21020001);
        click(detail, R.id.wjy_news_detail_share_image);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_weixin).performClick();
        String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
        assertTrue(sent, sent.contains("discover.html?newsId=" + first.id) && sent.contains("title " + first.title));
    }

    /**
     * Finds the article by id in the server's history list. It returns -1 for an unknown id, which
     * never equals an awaited count.
     */
    static int hits(String articleId) throws Exception {
        for (JsonElement article : AppDriver.server("article!queryArticleList?typeCode=history")
                .getAsJsonObject("data").getAsJsonArray("data")) {
            if (article.getAsJsonObject().get("id").getAsString().equals(articleId)) {
                return article.getAsJsonObject().get("hits").getAsInt();
            }
        }
        return -1;
    }
}
