/*
 * Checks the synchronous HTTP client from HttpClientFactory against the enrolment server that the
 * JUnit rule runs. client() builds a new client on every call, so a passing result shows that the
 * session or the saved login outlives the client object that set it up. The second test needs its
 * steps in this order: a query with no account, then saved credentials, then sessions wiped by
 * EnrolServer.startFresh before the upload.
 */
package com.belnemex.hnzyydx.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.common.http.data.UploadInformation;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import enrol.EnrolServer;

@RunWith(RobolectricTestRunner.class)
public class ZteSynHttpClientTest {

    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a new client on each call, so no state held by one client instance can explain a
     * later success.
     */
    private ZteSynHttpClient client() {
        return HttpClientFactory.buildSynHttpClient(context);
    }

    @Test
    public void sessionCookieServesLaterClientsWithoutLoginAgain() {
        client().login("student2", "pass2");
        assertEquals("Lily", client().queryPersonalInfo().mData.nickName);
    }

    @Test
    public void lostSessionLogsInAgainWithSavedAccountAndRetries() throws Exception {
        // Must run before the preferences are written: with no session and no saved account the
        // client has nothing to log in with, and the query gives null.
        assertNull("no session, no saved account", client().queryPersonalInfo());
        PreferenceUtils.putString(context, "login", "account", "student1");
        PreferenceUtils.putString(context, "login", "password", "pass1");
        assertEquals("Ming", client().queryPersonalInfo().mData.nickName);

        EnrolServer.startFresh(); // the server forgets every session
        File head = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(head)) {
            // Any content will do; the assertions below check the upload's result code and
            // returned logo name, not the image itself.
            out.write(new byte[5000]);
        }
        UploadInformation.UploadInformationData upload = client().uploadHead(head.getPath());
        assertEquals("the file is sent whole again after the 403", 1, upload.mResultCode);
        assertTrue(upload.mData.logo.endsWith(".jpg"));
    }
}
