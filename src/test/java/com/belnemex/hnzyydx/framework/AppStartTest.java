/*
 * Finds the launcher activity through the package manager instead of naming it, and starts it with
 * the launch intent. It then advances the clock so the start screen can hand off to MainActivity.
 * After that it waits for the advertisement pager to fill before it reads texts, checks the tiles
 * and opens the side menu. The printed texts and the screenshot are made only after these waits,
 * so they show the loaded screen.
 */
package com.belnemex.hnzyydx.framework;

import static com.belnemex.hnzyydx.AppDriver.advance;
import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.common.widget.SliderHodler;
import com.belnemex.hnzyydx.framework.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as Android does: the manifest's launcher activity, in CustomApplication, against the
 * enrolment server stand-in. Also the README's start command: it prints the texts of the screen it reaches
 * and saves a screenshot in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    @Test
    public void launcherReachesTheMainScreenWithAdsTilesAndSideMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is looked up by name from the manifest entry, so the generic cast cannot be
        // checked and its warning is suppressed.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        // Moves the clock 2000 ms so that any delayed hand-off from the start screen has run
        // before next looks for MainActivity.
        advance(2000);
        final MainActivity main = next(start, MainActivity.class).get();

        // CustomViewPager holds the real ViewPager as its first child, and the adapter is read
        // from that child.
        final ViewPager ads = (ViewPager) ((CustomViewPager) main.findViewById(R.id.avertisement_area)).getChildAt(0);
        // Waits for both ad pages and for ad_name to leave the VISIBLE state before any text is
        // read.
        waitUntil(() -> ads.getAdapter().getCount() == 2
                && main.findViewById(R.id.ad_name).getVisibility() != android.view.View.VISIBLE);
        String texts = AppDriver.visibleTexts(main.getWindow().getDecorView());
        for (String tile : new String[]{"News", "Orientation", "Discovery", "Campus board", "School profile"}) {
            assertTrue(tile, texts.contains(tile));
        }

        System.out.println("Screen: " + main.getClass().getSimpleName() + "\n" + texts);
        AppDriver.screenshot(main, new File("target/start-screen.png"));

        // Clicking the head area opens the sliding menu, whose mIsOpen flag is read directly; with
        // nobody logged in, the menu offers the Log in button.
        SliderHodler menu = (SliderHodler) main.findViewById(R.id.sliderholder_view);
        click(main, R.id.head_layout);
        assertTrue(menu.mIsOpen);
        assertEquals("Log in", AppDriver.text(main, R.id.login_btn));
    }
}
