/*
 * Robolectric tests of the orientation features, each run against the AppDriver server rule. One
 * test logs three users in through the main screen's orientation tile and checks the screen each
 * one is sent to. Another walks a student's screen through its steps, task list, code popup, bus
 * routes and campus map. A third confirms a task on the server through OtherUser, delivers the
 * push broadcast, and checks the popup and the reloaded count. The last has the teacher scan
 * student1's code from a camera frame drawn by frame, confirm task k3, see it done on a second
 * scan, and read the status back from the server.
 */
package com.belnemex.hnzyydx.yx;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;
import com.belnemex.hnzyydx.framework.activity.FirstInfoEditActivity;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.MainActivity;
import com.belnemex.hnzyydx.yx.activity.InfoConfrimActivity;
import com.belnemex.hnzyydx.yx.activity.OrientationActivity;
import com.belnemex.hnzyydx.yx.activity.RouteBusActivity;
import com.belnemex.hnzyydx.yx.activity.RouteDetailActivity;
import com.belnemex.hnzyydx.yx.activity.TeacherMissionActivity;
import com.belnemex.hnzyydx.yx.barCode.activity.CaptureActivity;
import com.belnemex.hnzyydx.yx.barCode.encoding.BarCodeGenerator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    /** The screen the orientation tile leads to, for a user who logs in when asked. */
    private static Activity orientationTileFor(String user, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A user from an earlier call may still be logged in; logging out first makes the tile ask
        // for a login each time.
        if (main.findViewById(R.id.exit_view).getVisibility() == View.VISIBLE) {
            click(main, R.id.exit_view); // the one before logs out
        }
        click(main, R.id.orientation_layout);
        // Peeking leaves the request queued, so next can still open the LoginActivity, and keeps
        // the intent so it can be answered.
        Intent login = shadowOf(main).peekNextStartedActivityForResult().intent;
        logIn(next(main, LoginActivity.class).get(), user, password);
        // Robolectric does not pass results between separately built activities, so the test hands
        // MainActivity the RESULT_OK the login screen would give. What the tile starts after that
        // is read next.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Null when nothing was started; otherwise the started screen is built from its intent and
        // taken through setup.
        return started == null ? null : Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theTileLogsInFirstThenLeadsEachUserToTheirScreen() {
        assertTrue(orientationTileFor("student1", "pass1") instanceof OrientationActivity);
        assertTrue("a missing phone goes to the form first",
                orientationTileFor("student2", "pass2") instanceof FirstInfoEditActivity);
        assertTrue(orientationTileFor("teacher1", "pass3") instanceof TeacherMissionActivity);
    }

    /**
     * Reads the image's pixels as ARGB ints, with the bitmap width as row stride, and lets ZXing
     * binarise them and try its formats. The drawable must be a BitmapDrawable, and an image with
     * no readable code throws ZXing's NotFoundException.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void aStudentSeesStepsTasksCodeRoutesAndMap() throws Exception {
        logIn(Robolectric.setupActivity(LoginActivity.class), "student1", "pass1");
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<OrientationActivity> controller = Robolectric.buildActivity(OrientationActivity.class).setup();
        OrientationActivity orientation = controller.get();
        ExpandableListView steps = (ExpandableListView) orientation.findViewById(R.id.process_list);
        // Four steps, the third titled Register.
        assertEquals(4, steps.getExpandableListAdapter().getGroupCount());
        assertEquals("Register", ((com.belnemex.hnzyydx.yx.data.RegistrationTip) steps.getExpandableListAdapter()
                .getGroup(2)).title);

        click(orientation, R.id.mission_list_action);
        ListView tasks = (ListView) orientation.findViewById(R.id.mission_list);
        // The task list loads after the tab opens, so the test waits for the done count before
        // reading rows.
        waitUntil(() -> text(orientation, R.id.matter_statication).equals("2 done"));
        assertEquals("5", text(orientation, R.id.mission_count));
        // Item headers + 1 is the second task row. Status 1 is what the last test reads back for a
        // task after the teacher confirms it.
        AdmissionMatter payTuition = (AdmissionMatter) tasks.getAdapter().getItem(tasks.getHeaderViewsCount() + 1);
        assertEquals("Finance office, room 101", payTuition.address);
        assertEquals(1, payTuition.status);

        click(orientation, R.id.show_code_image);
        PopupWindow code = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Both images carry the number 26410001, which the push test confirms against and the
        // teacher test scans for student1.
        assertEquals("26410001", decode((ImageView) code.getContentView().findViewById(R.id.qr_code_image)));
        assertEquals("26410001", decode((ImageView) code.getContentView().findViewById(R.id.barcode_image)));
        // Closes the code popup before the route tab is used.
        code.getContentView().findViewById(R.id.back_Layout).performClick();

        click(orientation, R.id.route_action);
        assertEquals("Railway station", text(orientation, R.id.current_location));
        click(orientation, R.id.destination);
        PopupWindow places = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView placeList = (ListView) places.getContentView().findViewById(R.id.route_list);
        // Row 1 of the place list is Hanpu campus and becomes the destination.
        placeList.performItemClick(null, 1, 1);
        assertEquals("Hanpu campus", text(orientation, R.id.destination));
        click(orientation, R.id.btn_sreach);
        // The search opens the bus list for that pair, with its route count and a taxi estimate.
        RouteBusActivity buses = next(orientation, RouteBusActivity.class).get();
        assertEquals("Railway station to Hanpu campus: 1 bus routes", text(buses, R.id.route_count));
        assertEquals("Taxi: about 60 yuan", text(buses, R.id.taxi_cost));
        ((ListView) buses.findViewById(R.id.route_list)).performItemClick(null, 0, 0);
        RouteDetailActivity route = next(buses, RouteDetailActivity.class).get();
        assertEquals("Bus 906", text(route, R.id.route_transfer));
        ExpandableListView stations = (ExpandableListView) route.findViewById(R.id.bus_detail_list);
        // The stops of the first group: the third is Hanpu Campus.
        assertEquals("Hanpu Campus", stations.getExpandableListAdapter().getChild(0, 2));

        click(orientation, R.id.map_action);
        View dongtang = orientation.findViewById(R.id.dongtang);
        // The map tab opens with dongtang selected; selecting hanpu moves the selection off it.
        assertTrue(dongtang.isSelected());
        click(orientation, R.id.hanpu);
        assertTrue(orientation.findViewById(R.id.hanpu).isSelected());
        assertFalse(dongtang.isSelected());
        // Takes the screen through the end of its lifecycle after all its tabs were used.
        controller.pause().stop().destroy();
    }

    @Test
    public void thePushShowsTheDoneTaskAndClosingItReloadsEvenAfterATabSwitch() throws Exception {
        logIn(Robolectric.setupActivity(LoginActivity.class), "student1", "pass1");
        OrientationActivity orientation = Robolectric.setupActivity(OrientationActivity.class);
        click(orientation, R.id.mission_list_action);
        waitUntil(() -> text(orientation, R.id.matter_statication).equals("2 done"));
        // Switching to the route tab and back makes the push arrive after a tab switch.
        click(orientation, R.id.route_action);
        click(orientation, R.id.mission_list_action);

        // the teacher confirms a task; the server pushes it as the push SDK delivers it
        OtherUser.confirm("26410001", "k3");
        // The JSON goes in the extra com.avos.avoscloud.Data and repeats the action, which is the
        // shape the push SDK delivers.
        Intent push = new Intent("com.belnemex.hnzyydx.action.PUSH_TASK");
        push.putExtra("com.avos.avoscloud.Data", "{\"id\":\"p1\",\"alert\":\"Done\",\"taskName\":\"Get dormitory key\","
                + "\"action\":\"com.belnemex.hnzyydx.action.PUSH_TASK\"}");
        orientation.sendBroadcast(push);
        // The popup may not exist yet, so the wait checks for null before isShowing.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow done = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Get dormitory key", ((android.widget.TextView) done.getContentView().findViewById(R.id.action_title))
                .getText().toString());
        // Closing the popup reloads the tasks, and 2 done becomes 3.
        done.getContentView().findViewById(R.id.complete_btn).performClick();
        waitUntil(() -> text(orientation, R.id.matter_statication).equals("3 done"));
    }

    /** A frame of the camera's preview showing this code, in the camera's NV21 format. */
    private static byte[] frame(Camera camera, String code) throws Exception {
        // NV21 is a width×height plane of luminance bytes followed by width×height/2 bytes of
        // colour. For a 640×480 preview that is 307200 + 153600 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is the shorter preview side less 20. If the bitmap comes back at the
        // asked size, the 10-pixel offset below leaves a white border of at least 10 pixels and
        // writes only into the luminance plane.
        Bitmap qr = BarCodeGenerator.generateQRCode(code, Math.min(size.width, size.height) - 20);
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 0xff, so the luminance plane is white where the code is not drawn.
        java.util.Arrays.fill(data, (byte) 0xff);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // The low byte of each ARGB pixel, its blue channel, is thresholded at 128 into
                // black 0 or white 0xff.
                data[(y + 10) * size.width + x + 10] = (byte) ((qr.getPixel(x, y) & 0xff) < 128 ? 0 : 0xff);
            }
        }
        return data;
    }

    @Test
    public void aTeacherScansAStudentAndConfirmsATask() throws Exception {
        logIn(Robolectric.setupActivity(LoginActivity.class), "teacher1", "pass3");
        TeacherMissionActivity teacher = Robolectric.setupActivity(TeacherMissionActivity.class);
        GridView grid = (GridView) teacher.findViewById(R.id.mission_list);
        // Waits for the five tasks to load from the server.
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        // A second screen shows all five at once, without waiting, so the first load stored them.
        TeacherMissionActivity nextStart = Robolectric.setupActivity(TeacherMissionActivity.class);
        assertEquals("the cached grid shows at once", 5,
                ((GridView) nextStart.findViewById(R.id.mission_list)).getAdapter().getCount());

        // Pass 0 confirms the task; pass 1 scans again and finds it already done.
        for (int pass = 0; pass < 2; pass++) {
            // Grid item 2 is Get dormitory key, which the final check reads as task k3.
            grid.performItemClick(null, 2, 2);
            CaptureActivity capture = next(teacher, CaptureActivity.class).get();
            // The camera is reached through the private field mCamera so that the test can feed it
            // a preview frame.
            Camera camera = ReflectionHelpers.getField(capture, "mCamera");
            shadowOf(camera).invokePreviewCallback(frame(camera, "26410001"));
            // The capture screen is already finishing when the preview callback returns.
            assertTrue(capture.isFinishing());
            InfoConfrimActivity confirm = next(capture, InfoConfrimActivity.class).get();
            waitUntil(() -> text(confirm, R.id.mission_action).equals("Get dormitory key"));
            if (pass == 0) {
                assertEquals("Li Ming", ((com.belnemex.hnzyydx.common.widget.CustmoerEditView)
                        confirm.findViewById(R.id.student_name_edit)).getAttrValue());
                assertEquals(View.GONE, confirm.findViewById(R.id.confrim_completed_image).getVisibility());
                click(confirm, R.id.confirm_button);
                waitUntil(() -> "Task confirmed".equals(ShadowToast.getTextOfLatestToast()));
                // The confirm screen closes itself after the success toast.
                waitUntil(confirm::isFinishing);
            } else {
                // On the second scan the screen shows the task as completed and disables confirm.
                assertEquals(View.VISIBLE, confirm.findViewById(R.id.confrim_completed_image).getVisibility());
                assertFalse(confirm.findViewById(R.id.confirm_button).isEnabled());
            }
        }
        // The server holds status 1 for k3 when read back as student1.
        assertEquals(1, OtherUser.status("student1", "pass1", "k3"));
    }
}
