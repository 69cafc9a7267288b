/*
 * Covers login and logout from the side menu, the form's error messages, the automatic login with
 * a saved account at start-up, and the about screen. Tests read the shared CustomApplication's
 * isLogined flag and the login preferences through PreferenceUtils to check what is remembered.
 * Accounts such as student1 and teacher1 are answered by the enrolment server rule.
 */
package com.belnemex.hnzyydx.framework;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.text;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.CustomApplication;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.hnzyydx.framework.activity.AboutAppActivity;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.MainActivity;
import com.belnemex.hnzyydx.framework.activity.ServiceAgreementActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import enrol.EnrolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    private CustomApplication app;

    @Before
    public void setUp() throws Exception {
        app = (CustomApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginFromTheSideMenuShowsTheUserThenLogoutForgetsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.login_btn);
        LoginActivity login = next(main, LoginActivity.class).get();
        logIn(login, "student1", "pass1");
        // A successful login finishes LoginActivity with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Takes the activity through stop and resume, as on return from the login screen; the menu
        // texts below are read only after this.
        controller.pause().stop().restart().resume();
        assertEquals("Ming", text(main, R.id.nickename_text));
        assertEquals("Hello campus", text(main, R.id.signature_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.exit_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_btn).getVisibility());

        click(main, R.id.exit_view);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
        // Logout clears the nickname to an empty string and shows the login button again.
        assertEquals("", text(main, R.id.nickename_text));
        assertFalse(app.isLogined());
        // Logout removes the saved password, so a start-up login would have nothing to use, while
        // the account name is kept.
        assertNull(PreferenceUtils.getString(app, "login", "password", null));
        assertEquals("the account stays for the next login", "student1",
                PreferenceUtils.getString(app, "login", "account", null));
    }

    @Test
    public void eachWrongInputGetsItsMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText name = (EditText) login.findViewById(R.id.user_name);
        EditText password = (EditText) login.findViewById(R.id.user_password);
        // The name is checked before the password, so each click shows one message, and an empty
        // form is rejected before any server call.
        click(login, R.id.btn_confirm);
        assertEquals("Enter your user name", ShadowToast.getTextOfLatestToast());
        name.setText("student1");
        click(login, R.id.btn_confirm);
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        click(login, R.id.btn_confirm);
        // The server's answers arrive later, hence waitUntil; the wrong password is tried on a
        // real account, and the missing user on an unknown name.
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("nobody");
        click(login, R.id.btn_confirm);
        waitUntil(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(app.isLogined());
        // A failed login keeps the activity open and shows the form again for another try.
        assertEquals("the form is back", View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void theSavedLoginIsUsedAtTheNextStart() throws Exception {
        logIn(Robolectric.setupActivity(LoginActivity.class), "teacher1", "pass3");
        // the next start: a new process with the saved account, and a server that forgot the session
        app.changeLoginStatus(false);
        // Drops the server's sessions, so only the saved account and password can log in again.
        EnrolServer.startFresh();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The login button is still shown before onCreate runs again, so the later change can only
        // come from the start-up login.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());

        // Running onCreate again repeats the application's start-up, which logs in with the saved
        // account; waitUntil covers the time this takes.
        app.onCreate();
        waitUntil(() -> app.isLogined() && "Teacher Wang".equals(text(main, R.id.nickename_text)));
        assertEquals("a teacher has no personal information item", View.GONE,
                main.findViewById(R.id.personal_information_view).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.about_app_view);
        AboutAppActivity about = next(main, AboutAppActivity.class).get();
        assertEquals("Version 1.0", text(about, R.id.version_view));
        click(about, R.id.term_of_service);
        ServiceAgreementActivity terms = next(about, ServiceAgreementActivity.class).get();
        // The terms page is checked only by its visible text.
        assertTrue(com.belnemex.hnzyydx.AppDriver.visibleTexts(terms.getWindow().getDecorView()).contains("Terms of service"));
    }
}
