/*
 * Exercises the campus forum. It covers the topic list sorted by newest, by praise or by comments;
 * filtering by sex and by a department; paging and refresh; late replies to requests that were
 * replaced; offline failure and cache; a topic's detail with images, comments, login-gated praise
 * and replies; and an author's profile showing the phone only when allowed. Helpers read topics
 * from the adapter that the list wraps in a HeaderViewListAdapter. reload() taps something, then
 * waits until the failure view is gone and the topics differ from before.
 */
package com.belnemex.hnzyydx.schoolbbs;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.rows;
import static com.belnemex.hnzyydx.AppDriver.setOnline;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.Topic;
import com.belnemex.hnzyydx.common.widget.CustomExpandableListView;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.OthersHomepageActivity;
import com.belnemex.hnzyydx.schoolbbs.activity.SchoolBBSActivity;
import com.belnemex.hnzyydx.schoolbbs.activity.TopicDetailActivity;
import com.belnemex.hnzyydx.schoolbbs.adapter.CommentAdapter;
import com.belnemex.hnzyydx.schoolbbs.adapter.TopicAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BBSTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    private static XListView list(Activity bbs) {
        return (XListView) bbs.findViewById(R.id.topic_listview);
    }

    /**
     * Unwrapping the header adapter gives positions that count topics only, with no header or
     * footer views.
     */
    private static TopicAdapter topics(Activity bbs) {
        return (TopicAdapter) ((HeaderViewListAdapter) list(bbs).getAdapter()).getWrappedAdapter();
    }

    /**
     * Copies the topics into a new list in display order, so reload() can compare the list from
     * before a tap with the one after it.
     */
    private static List<Topic> shown(Activity bbs) {
        List<Topic> shown = new ArrayList<Topic>();
        for (int i = 0; i < topics(bbs).getCount(); i++) {
            shown.add(topics(bbs).getItem(i));
        }
        return shown;
    }

    /** Taps a tab or filter and waits until the new list is there. */
    private static List<Topic> reload(Activity bbs, Runnable tap) {
        // Both conditions are needed: the failed-state view must be GONE, and the topics must
        // differ from the snapshot. A tap that brings back exactly the same topics in the same
        // order would never end this wait.
        List<Topic> before = shown(bbs);
        tap.run();
        waitUntil(() -> bbs.findViewById(R.id.net_state_view).getVisibility() == View.GONE && !shown(bbs).equals(before));
        return shown(bbs);
    }

    /**
     * Opens the filter popup and taps the given item in the latest popup recorded.
     */
    private static void filter(Activity bbs, int item) {
        click(bbs, R.id.filter_image);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(item).performClick();
    }

    @Test
    public void sortedFilteredRefreshedAndPaged() {
        Activity bbs = Robolectric.setupActivity(SchoolBBSActivity.class);
        waitUntil(() -> rows(list(bbs)) == 20);
        List<Topic> newest = shown(bbs);
        // Newest first: each insertTime must compare greater than or equal to the next one as a
        // string.
        for (int i = 1; i < newest.size(); i++) {
            assertTrue(newest.get(i - 1).insertTime.compareTo(newest.get(i).insertTime) >= 0);
        }
        // Page two adds 4 rows (20 to 24), and a refresh goes back to the first 20.
        AppDriver.tapFooter(list(bbs));
        waitUntil(() -> rows(list(bbs)) == 24);
        AppDriver.pullDown(list(bbs));
        waitUntil(() -> rows(list(bbs)) == 20);

        List<Topic> praised = reload(bbs, () -> click(bbs, R.id.praise_topic));
        assertTrue(bbs.findViewById(R.id.praise_topic).isSelected());
        for (int i = 1; i < praised.size(); i++) {
            // praise is held as a String, so it is parsed first. As text, "9" would sort above
            // "10".
            assertTrue(Integer.parseInt(praised.get(i - 1).praise) >= Integer.parseInt(praised.get(i).praise));
        }
        List<Topic> commented = reload(bbs, () -> click(bbs, R.id.hot_topic));
        // Sorting by comments puts b1, the topic that has comments, first.
        assertEquals("the topic with comments first", "b1", commented.get(0).id);

        for (Topic topic : reload(bbs, () -> filter(bbs, R.id.filter_woman))) {
            // The woman filter keeps sex "2" and the man filter keeps sex "1".
            assertEquals("2", topic.sex);
        }
        for (Topic topic : reload(bbs, () -> filter(bbs, R.id.filter_man))) {
            assertEquals("1", topic.sex);
        }
        // The all filter clears the sex filter before the department check below.
        List<Topic> all = reload(bbs, () -> filter(bbs, R.id.filter_all));
        String department = all.get(0).facultiesId;
        // The view for row 0 is built outside the list. Clicking its department label filters to
        // that topic's facultiesId.
        View row = topics(bbs).getView(0, null, list(bbs));
        for (Topic topic : reload(bbs, () -> row.findViewById(R.id.department_name_view).performClick())) {
            assertEquals(department, topic.facultiesId);
        }
    }

    /** Waits until the topic requests on their way are answered and their replies handled. */
    private static void answered() {
        // First waits until no thread is still inside a QueryingTopicRunnable, then idles the main
        // looper so that replies posted to it are handled. Reversing the two steps could leave a
        // reply unhandled.
        waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("$QueryingTopicRunnable"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLateReplyToAnEarlierPageOrSortChangesNothing() {
        Activity bbs = Robolectric.setupActivity(SchoolBBSActivity.class);
        waitUntil(() -> rows(list(bbs)) == 20);
        // Requests containing "page=2" are held until this latch counts down. Page two is
        // requested, then the sort changes, and only then is the page-two reply let through.
        CountDownLatch slowPage = AppDriver.holdRequests("page=2");
        AppDriver.tapFooter(list(bbs));
        List<Topic> praised = reload(bbs, () -> click(bbs, R.id.praise_topic));
        slowPage.countDown();
        answered();
        // The late page must not be appended to the praise-sorted list.
        assertEquals("the newest's next page is not added", praised, shown(bbs));

        // Same check for a sort: the comment-sorted reply is held while the newest sort loads,
        // then released.
        CountDownLatch slowSort = AppDriver.holdRequests("sortRule=comment");
        click(bbs, R.id.hot_topic);
        List<Topic> newest = reload(bbs, () -> click(bbs, R.id.new_topic));
        slowSort.countDown();
        answered();
        assertEquals(newest, shown(bbs));
        setOnline(false);
        Activity cached = Robolectric.setupActivity(SchoolBBSActivity.class);
        waitUntil(() -> rows(list(cached)) == 20);
        // The cache must hold the newest list, not the late comment-sorted reply.
        assertEquals("the newest are cached as such", newest.get(0).id, shown(cached).get(0).id);
    }

    @Test
    public void offlineFailsWithRetryThenShowsTheCache() {
        setOnline(false);
        Activity bbs = Robolectric.setupActivity(SchoolBBSActivity.class);
        // Offline from the start gives the failed state. Tapping it once back online loads 20
        // rows, and a later offline start shows those rows from cache.
        AppDriver.waitForText(bbs, "Loading failed. Tap to try again");
        setOnline(true);
        bbs.findViewById(R.id.net_state_view).performClick();
        waitUntil(() -> rows(list(bbs)) == 20);

        setOnline(false);
        Activity cached = Robolectric.setupActivity(SchoolBBSActivity.class);
        waitUntil(() -> rows(list(cached)) == 20);
    }

    private static CommentAdapter comments(Activity detail) {
        return (CommentAdapter) ((CustomExpandableListView) detail.findViewById(R.id.topic_comment_listveiw))
                .getExpandableListAdapter();
    }

    /**
     * Sets the text, taps send, then waits until the comment count equals commentNum and the
     * content appears anywhere in the window.
     */
    private static void send(Activity detail, String content, int commentNum) {
        ((EditText) detail.findViewById(R.id.comment_edittext)).setText(content);
        click(detail, R.id.comment_btn);
        waitUntil(() -> text(detail, R.id.comment_count_view).equals(String.valueOf(commentNum))
                && AppDriver.visibleTexts(detail.getWindow().getDecorView()).contains(content));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTopicIsPraisedAndCommentedAndTheListShowsIt() throws Exception {
        ActivityController<SchoolBBSActivity> bbsController = Robolectric.buildActivity(SchoolBBSActivity.class).setup();
        Activity bbs = bbsController.get();
        // Sorting by comments puts b1 in row 0, which the click then opens for result.
        List<Topic> commented = reload(bbs, () -> click(bbs, R.id.hot_topic));
        Topic b1 = commented.get(0);
        list(bbs).performItemClick(null, list(bbs).getHeaderViewsCount(), 0);
        Intent opened = shadowOf(bbs).peekNextStartedActivityForResult().intent;
        TopicDetailActivity detail = next(bbs, TopicDetailActivity.class).get();
        AppDriver.waitForText(detail, b1.content);
        ViewGroup images = (ViewGroup) detail.findViewById(R.id.image_listview);
        // Waits for both images and for the second one's drawable. Its first pixel must match the
        // same URL decoded directly.
        waitUntil(() -> images.getChildCount() == 2 && ((ImageView) images.getChildAt(1)).getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) images.getChildAt(1)).getDrawable()).getBitmap();
        try (InputStream in = new URL(b1.images.get(1).imagePath).openStream()) {
            assertEquals("the topic's second picture", BitmapFactory.decodeStream(in).getPixel(0, 0), shown.getPixel(0, 0));
        }
        waitUntil(() -> comments(detail).getGroupCount() == 1);
        assertEquals("Thanks", comments(detail).getChild(0, 0).content);

        // Praise without a login opens LoginActivity. After logging in, praising again raises the
        // count by one and marks the view selected.
        click(detail, R.id.praise_count_view);
        logIn(next(detail, LoginActivity.class).get(), "student1", "pass1");
        int praise = Integer.parseInt(b1.praise);
        click(detail, R.id.praise_count_view);
        waitUntil(() -> text(detail, R.id.praise_count_view).equals(String.valueOf(praise + 1)));
        assertTrue(detail.findViewById(R.id.praise_count_view).isSelected());

        // The expected counts are totals after each send, 3 and then 4. Tapping a comment group
        // makes the next send a reply to it, and the reply lands as that group's second child.
        send(detail, "Glad to be here", 3);
        comments(detail).getGroupView(1, true, null, null).performClick();
        assertEquals("Reply to Lily", text(detail, R.id.comment_reply_sb));
        send(detail, "Thank you Lily", 4);
        assertEquals("Thank you Lily", comments(detail).getChild(1, 1).content);

        // The back press sets the result, which is then delivered to the list. Row 0 must show the
        // new praise count and 4 comments.
        detail.onBackPressed();
        shadowOf(bbs).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        Topic row = topics(bbs).getItem(0);
        assertEquals(String.valueOf(praise + 1), row.praise);
        assertEquals(4, row.commentNum);
    }

    @Test
    public void theAuthorsProfileShowsThePhoneOnlyWhenAllowed() {
        // The detail screen is opened straight from a topicId. Opening the author's profile while
        // offline first shows the failed state, then the retry loads a profile whose phone layout
        // stays GONE.
        Intent withHiddenPhone = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        withHiddenPhone.putExtra("topicId", "b1");
        TopicDetailActivity hidden = Robolectric.buildActivity(TopicDetailActivity.class, withHiddenPhone).setup().get();
        AppDriver.waitForText(hidden, "Lily");
        setOnline(false);
        click(hidden, R.id.head_image);
        OthersHomepageActivity lily = next(hidden, OthersHomepageActivity.class).get();
        AppDriver.waitForText(lily, "Loading failed. Tap to try again");
        setOnline(true);
        lily.findViewById(R.id.net_state_view).performClick();
        waitUntil(() -> text(lily, R.id.tv_nickname).equals("Lily"));
        assertEquals("Nursing", text(lily, R.id.tv_departments));
        assertEquals(View.GONE, lily.findViewById(R.id.phone_layout).getVisibility());

        // The author of b4 allows the phone, so its layout is VISIBLE and holds the number.
        Intent withPhone = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        withPhone.putExtra("topicId", "b4");
        TopicDetailActivity shown = Robolectric.buildActivity(TopicDetailActivity.class, withPhone).setup().get();
        AppDriver.waitForText(shown, "Ming");
        click(shown, R.id.head_image);
        OthersHomepageActivity ming = next(shown, OthersHomepageActivity.class).get();
        waitUntil(() -> text(ming, R.id.tv_telephone).equals("13800000001"));
        assertEquals(View.VISIBLE, ming.findViewById(R.id.phone_layout).getVisibility());
        assertEquals("Male", text(ming, R.id.tv_sex));
    }
}
