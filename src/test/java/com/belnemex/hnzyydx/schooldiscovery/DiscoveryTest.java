/*
 * Robolectric tests of the school discovery screens, run against the server rule from AppDriver.
 * The list test loads while offline, retries online, pages with the footer, refreshes with a pull
 * and then reads the cached list offline. The detail tests open one article through open, which
 * clicks its row and finishes the page load by hand. They then work its comment list through
 * comments, send and shown, or share it to WeChat and check the server's hit count through hits.
 */
package com.belnemex.hnzyydx.schooldiscovery;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static com.belnemex.hnzyydx.AppDriver.firstList;
import static com.belnemex.hnzyydx.AppDriver.rows;
import static com.belnemex.hnzyydx.AppDriver.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.CommentReply;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.widget.CustomExpandableListView;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.schoolbbs.adapter.CommentAdapter;
import com.belnemex.hnzyydx.schooldiscovery.activity.DiscoveryDetailActivity;
import com.belnemex.hnzyydx.schooldiscovery.activity.SchoolDiscoveryActivity;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Applied around each test; hits reads the same server's data back through AppDriver.server.
     */
    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    @Test
    public void listBannerMoreRefreshAndOffline() {
        // Offline on the first start, the list cannot load and the retry view shows its text.
        setOnline(false);
        SchoolDiscoveryActivity failed = Robolectric.setupActivity(SchoolDiscoveryActivity.class);
        AppDriver.waitForText(failed, "Loading failed. Tap to try again");
        setOnline(true);
        // The tap on the failure view reloads. The row count is asserted at once, with no
        // waitUntil, so that reload has to be done when performClick returns.
        failed.findViewById(R.id.net_state_view).performClick();
        XListView list = firstList(failed);
        assertEquals(20, rows(list));
        // The banner shows its page as position/total, here the first of three.
        waitUntil(() -> text(failed, R.id.news_banner_order).equals("1/3"));
        // A footer tap adds the next page: 20 rows grow to 22.
        AppDriver.tapFooter(list);
        waitUntil(() -> rows(list) == 22);
        // A pull-down refresh replaces the list instead of appending to it, so the count goes back
        // to 20.
        AppDriver.pullDown(list);
        waitUntil(() -> rows(list) == 20);

        // A new screen started offline still shows 20 rows, which must come from what the earlier
        // loads stored.
        setOnline(false);
        SchoolDiscoveryActivity cached = Robolectric.setupActivity(SchoolDiscoveryActivity.class);
        assertEquals("the cached list", 20, rows(firstList(cached)));
    }

    /** The article screen of the row with this id, with its page loaded by the WebView. */
    private DiscoveryDetailActivity open(SchoolDiscoveryActivity activity, String id, DiscoveryDetail[] opened) {
        // The search starts after the header views, because the adapter's positions count headers
        // first and only rows hold a DiscoveryDetail. There is no end bound, so the id must be
        // among the loaded rows.
        XListView list = firstList(activity);
        int position = list.getHeaderViewsCount();
        while (!((DiscoveryDetail) list.getAdapter().getItem(position)).id.equals(id)) {
            position++;
        }
        // opened is a one-element array used as an out-parameter, handing the clicked article back
        // to the caller.
        opened[0] = (DiscoveryDetail) list.getAdapter().getItem(position);
        // The same header-inclusive position goes to performItemClick.
        list.performItemClick(null, position, 0);
        DiscoveryDetailActivity detail = next(activity, DiscoveryDetailActivity.class).get();
        WebView page = (WebView) detail.findViewById(R.id.web_view);
        // Robolectric's WebView only records the URL it was asked to load, so the test calls the
        // client's onPageFinished itself with that URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return detail;
    }

    /**
     * Looked up anew on each call rather than kept, so callers read whatever adapter the list
     * holds after each reload.
     */
    private static CommentAdapter comments(DiscoveryDetailActivity detail) {
        return (CommentAdapter) ((CustomExpandableListView) detail.findViewById(R.id.comment_listveiw))
                .getExpandableListAdapter();
    }

    /** Sends a comment and waits until the reloaded list shows it. */
    private static void send(DiscoveryDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.comment_edittext)).setText(text);
        click(detail, R.id.comment_btn);
        // Waits for the text anywhere in the list, as a comment or as a reply, since a reply lands
        // under its group.
        waitUntil(() -> shown(comments(detail), text));
    }

    /**
     * Scans each group and then its children for an exact match of content. A null content never
     * matches, because text is the receiver of equals.
     */
    private static boolean shown(CommentAdapter comments, String text) {
        for (int group = 0; group < comments.getGroupCount(); group++) {
            if (text.equals(comments.getGroup(group).content)) {
                return true;
            }
            for (int child = 0; child < comments.getChildrenCount(group); child++) {
                if (text.equals(comments.getChild(group, child).content)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theBannerIsOneHeaderAfterTheFailedListIsRetried() {
        AppDriver.retryAfterOnlyTheListFailed(SchoolDiscoveryActivity.class, "article!queryArticleList");
    }

    @Test
    public void aLoggedInUserCommentsRepliesAnonymouslyWithEmojiAndDeletes() {
        // Filled by open with the article it clicked.
        DiscoveryDetail[] opened = new DiscoveryDetail[1];
        DiscoveryDetailActivity detail = open(Robolectric.setupActivity(SchoolDiscoveryActivity.class), "d15", opened);
        // Article d15 starts with two comments from the server.
        waitUntil(() -> comments(detail).getGroupCount() == 2);

        // The send checks run in this order: empty text, then emoji typed as characters. Only
        // valid text sent while logged out opens the login screen.
        click(detail, R.id.comment_btn);
        assertEquals("Write a comment first", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.comment_edittext)).setText("Hi \uD83D\uDE00");
        click(detail, R.id.comment_btn);
        assertEquals("Use the emoji panel for emoji", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.comment_edittext)).setText("Hello");
        click(detail, R.id.comment_btn);
        // Logs in on the screen that the third tap started; the comment sent next is typed again
        // after login.
        logIn(next(detail, LoginActivity.class).get(), "student1", "pass1");

        send(detail, "My first comment");
        // A new comment becomes group 0, so the server's comments move down by one. Ming is the
        // nickname the server holds for student1.
        CommentReply.Comment mine = comments(detail).getGroup(0);
        assertEquals("My first comment", mine.content);
        assertEquals("Ming", mine.nickName);

        // Tapping a comment's row sets the field's hint to a reply to its author; group 1 is now
        // Jay's comment.
        comments(detail).getGroupView(1, true, null, null).performClick();
        assertEquals("Reply to Jay", text(detail, R.id.comment_reply_sb));
        send(detail, "Count me in");
        // A reply joins its comment's children instead of becoming a group.
        assertEquals("Count me in", comments(detail).getChild(1, 0).content);
        assertEquals("Jay", comments(detail).getChild(1, 0).replyNickName);

        // Tapping a reply, here Jay's at child 0 of group 2, also answers its author, and the new
        // reply is appended as child 1 of that same group.
        comments(detail).getChildView(2, 0, true, null, null).performClick();
        send(detail, "Thanks Jay");
        assertEquals("Thanks Jay", comments(detail).getChild(2, 1).content);
        assertEquals("Jay", comments(detail).getChild(2, 1).replyNickName);

        // The anonymous switch hides the sender's nickname on the next comment.
        click(detail, R.id.anonymous_view);
        send(detail, "Secret");
        assertEquals("Anonymous", comments(detail).getGroup(0).nickName);

        detail.findViewById(R.id.comment_edittext).requestFocus();
        click(detail, R.id.emoji_image);
        PopupWindow emoji = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) emoji.getContentView();
        // Position 2 in the emoji grid is written into the field as the text tag [$ee_3$], and
        // that tag is what comes back as the comment's content.
        grid.performItemClick(null, 2, 2);
        assertEquals("[$ee_3$]", text(detail, R.id.comment_edittext));
        send(detail, text(detail, R.id.comment_edittext) + " fun");
        assertEquals("[$ee_3$] fun", comments(detail).getGroup(0).content);

        // Groups now run: 0 the emoji comment, 1 Secret, 2 My first comment, then the server's
        // two, so group 3 is another user's comment. count is kept to check that the delete
        // removes exactly one group.
        int count = comments(detail).getGroupCount();
        assertEquals("See you at the club", comments(detail).getGroup(3).content);
        assertEquals("not mine: no delete", View.GONE, comments(detail).getGroupView(3, true, null, null)
                .findViewById(R.id.delete_image).getVisibility());
        assertEquals("My first comment", comments(detail).getGroup(2).content);
        View row = comments(detail).getGroupView(2, true, null, null);
        row.findViewById(R.id.delete_image).performClick();
        // Waits both for one group fewer and for the text to be gone from every group and reply.
        waitUntil(() -> comments(detail).getGroupCount() == count - 1 && !shown(comments(detail), "My first comment"));
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsWeChatTheArticleLink() {
        DiscoveryDetail[] opened = new DiscoveryDetail[1];
        DiscoveryDetailActivity detail = open(Robolectric.setupActivity(SchoolDiscoveryActivity.class), "d15", opened);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("/enrol/webview/discover.html?newsId=" + opened[0].id));
        // Opening the article adds one hit on the server; hitsBefore comes from the list row,
        // which was read before the detail screen opened.
        int hitsBefore = opened[0].hits;
        // hits gives -1 while the id is not in the server's list, so the wait keeps polling until
        // the server's count is one higher.
        waitUntil(() -> hits(opened[0].id) == hitsBefore + 1);
        AppDriver.installWeChat(0x21020001);
        click(detail, R.id.share_image);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // share_pyq is the timeline target. The request handed to WeChat is read back as the first
        // log entry tagged WXAPI.
        share.getContentView().findViewById(R.id.share_pyq).performClick();
        String sent = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
        assertTrue(sent, sent.contains("scene timeline") && sent.contains("discover.html?newsId=" + opened[0].id)
                && sent.contains("title " + opened[0].title));
    }

    /**
     * Queries the life list, up to 50 rows, from the server. Returns the hits of the article with
     * this id, or -1 when it is not among them.
     */
    static int hits(String articleId) throws Exception {
        for (JsonElement article : AppDriver.server("article!queryArticleList?typeCode=life&rows=50")
                .getAsJsonObject("data").getAsJsonArray("data")) {
            if (article.getAsJsonObject().get("id").getAsString().equals(articleId)) {
                return article.getAsJsonObject().get("hits").getAsInt();
            }
        }
        return -1;
    }
}
