package com.belnemex.hnzyydx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.hnzyydx.common.widget.CustomViewPager;
import com.belnemex.hnzyydx.common.widget.PagerSlidingTabStrip;
import com.belnemex.hnzyydx.common.widget.XListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import enrol.EnrolServer;

/** Drives the app under Robolectric the way a person and Android would. */
public final class AppDriver {

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    private AppDriver() {
    }

    /**
     * The enrolment server stand-in, started on loopback with its seed data before each test; after it,
     * the network is back on.
     */
    public static TestRule serverStandIn() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                EnrolServer.startFresh();
            }

            @Override
            protected void after() {
                System.clearProperty("enrol.offline");
                ProxySelector.setDefault(DIRECT);
            }
        };
    }

    /** Runs the main looper, letting the app's background requests land, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen shows this text. */
    public static void waitForText(Activity activity, String text) {
        waitUntil(() -> visibleTexts(activity.getWindow().getDecorView()).contains(text));
    }

    /** Lets time pass on the main looper, for delayed posts. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The activity that `from` started last, made by Android from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Logs in on the login screen and waits for it to close. */
    public static void logIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        click(login, R.id.btn_confirm);
        waitUntil(login::isFinishing);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a person sees on the screen, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A person's pull down on a list: press near the top, drag down, release. */
    public static void pullDown(ListView list) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 420; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 420, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's "load more" footer. */
    public static void tapFooter(ListView list) {
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The news screen once its tabs are there, and the first tab's list. */
    public static XListView firstList(Activity activity) {
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.news_tabs)).getChildAt(0);
        waitUntil(() -> tabs.getChildCount() > 0 && activity.findViewById(R.id.news_list) != null);
        XListView list = (XListView) activity.findViewById(R.id.news_list);
        waitUntil(() -> rows(list) > 0);
        return list;
    }

    public static int rows(XListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    public static void setOnline(boolean online) {
        System.setProperty("enrol.offline", String.valueOf(!online));
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * A slow network for the app's requests whose address contains the given text: each waits on its way
     * out until the returned latch is counted down.
     */
    public static CountDownLatch holdRequests(String addressPart) {
        CountDownLatch release = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.toString().contains(addressPart)) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return release;
    }

    /**
     * The banner comes while the list is still on its way, the list then fails, and the user taps to try
     * again: the banner, which comes again, stays one header row, and tapping that row opens nothing.
     */
    public static void retryAfterOnlyTheListFailed(Class<? extends Activity> screen, String listRequest) {
        CountDownLatch slowList = holdRequests(listRequest);
        Activity activity = Robolectric.setupActivity(screen);
        waitUntil(() -> activity.findViewById(R.id.news_list) != null);
        // the pager keeps the next category's list too: the banner looked at is this list's own
        XListView list = (XListView) activity.findViewById(R.id.news_list);
        waitUntil(() -> list.findViewById(R.id.news_banner) != null);
        ViewGroup pages = (ViewGroup) ((CustomViewPager) list.findViewById(R.id.news_banner)).getChildAt(0);
        View page = pages.getChildAt(0);
        View state = ((View) list.getParent()).findViewById(R.id.net_state_view);
        int headers = list.getHeaderViewsCount();
        setOnline(false);
        slowList.countDown();
        waitUntil(() -> visibleTexts(state).contains("Loading failed. Tap to try again"));
        setOnline(true);
        state.performClick();
        waitUntil(() -> rows(list) > 0 && pages.getChildAt(0) != page);
        assertEquals("the banner is one header row", headers, list.getHeaderViewsCount());
        list.performItemClick(null, headers - 1, 0);
        assertNull("the banner's row opens nothing", shadowOf(activity).getNextStartedActivity());
    }

    public static void installWeChat(int apiLevel) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = apiLevel;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** A GET on the server stand-in, for what the app changed there. */
    public static JsonObject server(String pathAndQuery) throws IOException {
        URL url = new URL("https://127.0.0.1:" + System.getProperty("enrol.port") + "/enrol/client/" + pathAndQuery);
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
