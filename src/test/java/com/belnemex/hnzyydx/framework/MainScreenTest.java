/*
 * Exercises the main screen against the enrolment server: the update offer, download and installer
 * hand-off, the two advertisement pages, the new-content markers, and a tile shortcut followed by
 * back twice to leave. Most checks use waitUntil, because the screen keeps loading from the server
 * after setup. adPage finds an ad by its visible name, so page order does not matter.
 * Robolectric's latest dialog, latest toast and started activities are read right after the action
 * that produces them, so the steps must stay in order.
 */
package com.belnemex.hnzyydx.framework;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.advertisement.activity.AdvertisementContainer;
import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.MainActivity;
import com.belnemex.hnzyydx.framework.activity.StartPageActivity;
import com.belnemex.hnzyydx.news.activity.NewsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The update dialog appears only once the version check answers, so it is awaited rather
        // than read at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("New version 1.1", ((android.widget.TextView) update.findViewById(R.id.update_version_text)).getText().toString());
        assertTrue(((android.widget.TextView) update.findViewById(R.id.new_function_text)).getText().toString()
                .contains("Orientation task list"));
        // The side menu's update marker is also shown while a newer version is on offer.
        assertEquals(View.VISIBLE, main.findViewById(R.id.update_remind).getVisibility());

        update.findViewById(R.id.confirm_button).performClick();
        // One-element array, so the lambda can store the intent it finds.
        Intent[] install = new Intent[1];
        // The download runs in the background, and the installer is started only when it ends.
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("com.belnemex.hnzyydx.apk", apk.getName());
        // Opening the file as a zip and finding AndroidManifest.xml shows that a whole package was
        // saved.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("AndroidManifest.xml") != null);
        }

        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Raising the installed versionCode to 2 leaves nothing newer to offer, so the manual
        // check from the menu reports the newest version.
        installed.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(installed);
        click(main, R.id.app_update_view);
        waitUntil(() -> "This is the newest version".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View adPage(MainActivity main, String name) {
        ViewPager ads = (ViewPager) ((CustomViewPager) main.findViewById(R.id.avertisement_area)).getChildAt(0);
        // Needs both the adapter count and the child count at 2, since the adapter may hold two
        // pages before the pager has made their views.
        waitUntil(() -> ads.getAdapter().getCount() == 2 && ads.getChildCount() == 2);
        for (int i = 0; i < ads.getChildCount(); i++) {
            // Matches on the ad_name text, so the order of the pages does not matter.
            if (name.equals(((android.widget.TextView) ads.getChildAt(i).findViewById(R.id.ad_name)).getText().toString())) {
                return ads.getChildAt(i);
            }
        }
        // Fails with the wanted name when no page carries it.
        throw new AssertionError("no ad " + name);
    }

    @Test
    public void adsOpenTheirPageOrTheirScreenAfterLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        adPage(main, "Welcome week").performClick();
        AdvertisementContainer page = next(main, AdvertisementContainer.class).get();
        assertEquals("Welcome week", text(page, R.id.title_text));
        // A web ad loads its page into the WebView; only the end of the url is checked, so the
        // server's host can vary.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("/enrol/webview/news.html?newsId=n1"));

        // This ad needs a login: the first click opens LoginActivity, and after logging in the
        // same click opens NewsActivity.
        adPage(main, "Read the news").performClick();
        logIn(next(main, LoginActivity.class).get(), "student1", "pass1");
        adPage(main, "Read the news").performClick();
        next(main, NewsActivity.class);
    }

    @Test
    public void markersShowWhatIsNewSinceLastSeen() {
        logIn(Robolectric.setupActivity(LoginActivity.class), "student1", "pass1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // After login all three markers show; the news marker is awaited first, and the other two
        // are then asserted.
        waitUntil(() -> main.findViewById(R.id.new_news_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_topic_tip).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_discovery_tip).getVisibility());

        // Opening the news list marks the news as seen, so a later main screen hides that marker
        // but still shows the topic one.
        AppDriver.firstList(Robolectric.setupActivity(NewsActivity.class)); // the news are seen
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        // The topic marker is awaited so the markers have loaded before the news marker is
        // checked.
        waitUntil(() -> later.findViewById(R.id.new_topic_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, later.findViewById(R.id.new_news_tip).getVisibility());
    }

    @Test
    public void aTileShortcutOpensItsModuleAndBackTwiceLeaves() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A long press on a tile asks whether to add its home screen shortcut.
        main.findViewById(R.id.school_news_layout).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Add a home screen shortcut for News?",
                ((android.widget.TextView) confirm.findViewById(R.id.delete_message_text)).getText().toString());
        confirm.findViewById(R.id.confirm_button).performClick();
        // The last broadcast sent is the shortcut install request.
        Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("News", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The shortcut intent goes through StartPageActivity, which after the 2000 ms advance
        // hands over to MainActivity, which then opens News.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, shortcut).setup().get();
        AppDriver.advance(2000);
        MainActivity fromShortcut = next(start, MainActivity.class).get();
        next(fromShortcut, NewsActivity.class);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly with no time advanced between the two presses: the first
        // only shows a toast and keeps the activity, and the second finishes it.
        fromShortcut.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(fromShortcut.isFinishing());
        fromShortcut.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(fromShortcut.isFinishing());
    }
}
