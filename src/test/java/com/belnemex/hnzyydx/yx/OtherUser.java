/*
 * Acts on the server as another user while a test runs, each time through a new synchronous client
 * from HttpClientFactory. confirm logs in as teacher1, confirms a student's task, then calls the
 * no-argument login. status logs in as the given student and returns one task's status, or -1 when
 * that id is absent.
 */
package com.belnemex.hnzyydx.yx;

import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;

import org.robolectric.RuntimeEnvironment;

/** What another user does on the server meanwhile, through the app's own client. */
final class OtherUser {

    private OtherUser() {
    }

    static void confirm(String testNo, String taskId) {
        ZteSynHttpClient teacher = HttpClientFactory.buildSynHttpClient(RuntimeEnvironment.getApplication());
        teacher.login("teacher1", "pass3");
        teacher.confirmAdmissionMatter(testNo, taskId);
        // the app's own session again
        teacher.login();
    }

    static int status(String student, String password, String taskId) {
        ZteSynHttpClient client = HttpClientFactory.buildSynHttpClient(RuntimeEnvironment.getApplication());
        client.login(student, password);
        for (AdmissionMatter matter : client.queryAdmissionMatters().mData.data) {
            if (matter.id.equals(taskId)) {
                return matter.status;
            }
        }
        return -1;
    }
}
