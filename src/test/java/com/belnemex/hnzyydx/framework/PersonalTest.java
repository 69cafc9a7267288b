/*
 * Drives the personal-information, first-information and nickname-and-signature screens under
 * Robolectric, checking the field checks and their toasts, that saved values come back on a reopen
 * and while offline, and that results reach the activity that opened each editor. The helpers read
 * and write CustmoerEditView fields by view id, tap a save and wait for its toast, and choose a
 * size from the popup list. Each test first logs in through LoginActivity, then opens screens with
 * Robolectric.setupActivity and uses waitUntil for anything that loads in the background.
 */
package com.belnemex.hnzyydx.framework;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.setOnline;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.widget.CustmoerEditView;
import com.belnemex.hnzyydx.framework.activity.FirstInfoEditActivity;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.MainActivity;
import com.belnemex.hnzyydx.framework.activity.PersonalInfoActivity;
import com.belnemex.hnzyydx.framework.activity.SignatureModificationActivity;
import com.belnemex.hnzyydx.yx.activity.OrientationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * JUnit applies this rule around every test in the class, so each test begins from the rule's
     * setup.
     */
    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    /**
     * The cast throws ClassCastException if the id names any view other than a CustmoerEditView.
     */
    static String value(Activity activity, int id) {
        return ((CustmoerEditView) activity.findViewById(id)).getAttrValue();
    }

    /**
     * Sets the field's text directly instead of simulating key presses, so the screen's checks
     * only show up after a save tap.
     */
    static void type(Activity activity, int id, String value) {
        ((CustmoerEditView) activity.findViewById(id)).setAttrValueText(value);
    }

    /** Taps the save and waits for the message it gives. */
    static void saveSays(Activity activity, int saveId, String message) {
        // Clearing old toasts first stops a message left by an earlier tap from ending the wait at
        // once. Two "Saved" results in a row would otherwise pass before the second save ran.
        ShadowToast.reset();
        click(activity, saveId);
        waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The popup is taken as the latest one the application shadow recorded, so it must be the one
     * this tap just opened. In the first test, position 3 yields "XL (175/92A)".
     */
    static void pickSize(Activity activity, int position) {
        click(activity, R.id.cloth_size_edit);
        PopupWindow sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) sizes.getContentView().findViewById(R.id.route_list)).performItemClick(null, position, position);
    }

    /**
     * Each wrong value is set while every other field holds an accepted value, so each save shows
     * only that field's message, and fixing them in this order leads to "Saved".
     */
    @Test
    public void personalInformationIsCheckedSavedAndThereNextTime() {
        logIn(Robolectric.setupActivity(LoginActivity.class), "student1", "pass1");
        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        // The fields fill in after a background load, so the phone number is awaited before any
        // field is read.
        waitUntil(() -> value(info, R.id.phone_edit).equals("13800000001"));
        assertEquals("2026001", value(info, R.id.student_number_edit));
        assertEquals("Male", value(info, R.id.sex_edit));

        type(info, R.id.phone_edit, "12345");
        saveSays(info, R.id.confirm_image, "Enter a correct phone number");
        type(info, R.id.phone_edit, "13811112222");
        // An empty emergency phone is refused just like a malformed one.
        type(info, R.id.emergency_phone_edit, "");
        saveSays(info, R.id.confirm_image, "Enter a correct emergency phone number");
        type(info, R.id.emergency_phone_edit, "13911112222");
        type(info, R.id.email_edit, "not an email");
        saveSays(info, R.id.confirm_image, "Enter a correct email address");
        type(info, R.id.email_edit, "new@example.com");
        type(info, R.id.height_edit, "180");
        // The size list loads in the background. A tap before it arrives only gives the loading
        // toast, so the loop keeps tapping until some other outcome appears.
        waitUntil(() -> {
            click(info, R.id.cloth_size_edit);
            return !"Loading the sizes, try again soon".equals(ShadowToast.getTextOfLatestToast());
        });
        // The popup opened by the last tap in the loop is closed so that pickSize opens a fresh
        // one and finds it as the latest.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        pickSize(info, 3);
        assertEquals("XL (175/92A)", value(info, R.id.cloth_size_edit));
        // The banned-word check covers the QQ field as well as the format checks above.
        type(info, R.id.qq_edit, "cheat 1");
        saveSays(info, R.id.confirm_image, "The text holds banned words");
        type(info, R.id.qq_edit, "20002");
        // "Saved" appears only after every field passes, and the screen then finishes itself.
        saveSays(info, R.id.confirm_image, "Saved");
        waitUntil(info::isFinishing);

        // A new activity loads again, so matching values show the save reached stored data.
        PersonalInfoActivity again = Robolectric.setupActivity(PersonalInfoActivity.class);
        waitUntil(() -> value(again, R.id.qq_edit).equals("20002"));
        assertEquals("13811112222", value(again, R.id.phone_edit));
        assertEquals("XL (175/92A)", value(again, R.id.cloth_size_edit));

        // With the network off, a third screen still shows the saved QQ value, so it reads data
        // kept from the earlier load.
        setOnline(false);
        PersonalInfoActivity offline = Robolectric.setupActivity(PersonalInfoActivity.class);
        waitUntil(() -> value(offline, R.id.qq_edit).equals("20002"));
    }

    /**
     * The orientation entry opens the first-information form for result. Saving it hands control
     * back, and main goes on to OrientationActivity.
     */
    @Test
    public void firstInformationNextSavesAndGoesOnToTheOrientation() {
        logIn(Robolectric.setupActivity(LoginActivity.class), "student2", "pass2");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.orientation_layout);
        // The started intent is kept so the form's result can be delivered back to main once the
        // form has finished.
        Intent form = shadowOf(main).peekNextStartedActivityForResult().intent;
        FirstInfoEditActivity first = next(main, FirstInfoEditActivity.class).get();
        assertEquals("Zhao Li", text(first, R.id.personal_nickname));
        type(first, R.id.phone_edit, "13822223333");
        type(first, R.id.emergency_phone_edit, "13933334444");
        // Here the wait ends once any popup exists, because this user has not opened the size list
        // before this point.
        waitUntil(() -> {
            click(first, R.id.cloth_size_edit);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        pickSize(first, 0);
        saveSays(first, R.id.btn_next, "Saved");
        waitUntil(first::isFinishing);
        // Robolectric does not pass results between activities by itself. receiveResult gives main
        // the code and intent the form set, and main then starts OrientationActivity.
        shadowOf(main).receiveResult(form, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        next(main, OrientationActivity.class);
    }

    @Test
    public void nicknameAndSignatureFromTheMenuAndFromPersonalInformation() {
        logIn(Robolectric.setupActivity(LoginActivity.class), "student1", "pass1");
        // The controller is kept so main can be paused and resumed after the edit. Main is never
        // given the editor's result directly.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.nickename_layout);
        SignatureModificationActivity edit = next(main, SignatureModificationActivity.class).get();
        assertEquals("Ming", text(edit, R.id.user_nickname));
        assertEquals("Hello campus", text(edit, R.id.user_signature));
        ((EditText) edit.findViewById(R.id.user_nickname)).setText("");
        click(edit, R.id.confirm_image);
        // The empty nickname is refused without any wait, so this check runs before any request is
        // made.
        assertEquals("Enter a nickname", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.user_nickname)).setText("Mingming");
        ((EditText) edit.findViewById(R.id.user_signature)).setText("New term");
        click(edit, R.id.confirm_image);
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Taking main through pause, stop, restart and resume is what the next asserts rely on to
        // see the new nickname and signature.
        controller.pause().stop().restart().resume();
        assertEquals("Mingming", text(main, R.id.nickename_text));
        assertEquals("New term", text(main, R.id.signature_text));

        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        waitUntil(() -> text(info, R.id.personal_nickname).equals("Mingming"));
        click(info, R.id.main_info_layout);
        // Same peek-then-deliver pattern as with the first-information form. Here
        // PersonalInfoActivity is the caller.
        Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
        SignatureModificationActivity fromInfo = next(info, SignatureModificationActivity.class).get();
        ((EditText) fromInfo.findViewById(R.id.user_signature)).setText("Library tonight");
        click(fromInfo, R.id.confirm_image);
        waitUntil(fromInfo::isFinishing);
        // After the result arrives, the info screen shows the new signature, and a freshly created
        // MainActivity does too. That second check shows the change was stored and not just handed
        // back.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(fromInfo).getResultIntent());
        assertEquals("Library tonight", text(info, R.id.personal_signature));
        assertTrue(text(Robolectric.setupActivity(MainActivity.class), R.id.signature_text).equals("Library tonight"));
    }
}
