package com.belnemex.hnzyydx.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnemex.hnzyydx.common.http.data.CommentReply;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.data.NewsDetail;
import com.belnemex.hnzyydx.common.http.data.Topic;
import com.belnemex.hnzyydx.common.http.data.UploadInformation;
import com.belnemex.hnzyydx.common.http.impl.HttpClientFactory;
import com.belnemex.hnzyydx.common.http.params.AddingCommentParams;
import com.belnemex.hnzyydx.common.http.params.QueryingTopicParams;
import com.belnemex.hnzyydx.common.http.params.QueryingWJYNewsListParams;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import enrol.EnrolServer;

@RunWith(RobolectricTestRunner.class)
public class ZteSynHttpClientTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        EnrolServer.startFresh();
        context = RuntimeEnvironment.getApplication();
    }

    private ZteSynHttpClient client() {
        return HttpClientFactory.buildSynHttpClient(context);
    }

    @Test
    public void loginAnswersEachCase() {
        LoginResultDetail.LoginData ok = client().login("student1", "pass1");
        assertEquals(1, ok.mResultCode);
        assertEquals("s", ok.mData.userType);
        assertEquals("26410001", ok.mData.testNo);
        assertEquals(101, client().login("student1", "nope").mResultCode);
        LoginResultDetail.LoginData unknown = client().login("nobody", "x");
        assertEquals(112, unknown.mResultCode);
        assertNull(unknown.mData);
    }

    @Test
    public void sessionCookieServesLaterClientsWithoutLoginAgain() {
        client().login("student2", "pass2");
        assertEquals("Lily", client().queryPersonalInfo().mData.nickName);
    }

    @Test
    public void lostSessionLogsInAgainWithSavedAccountAndRetries() throws Exception {
        assertNull("no session, no saved account", client().queryPersonalInfo());
        PreferenceUtils.putString(context, "login", "account", "student1");
        PreferenceUtils.putString(context, "login", "password", "pass1");
        assertEquals("Ming", client().queryPersonalInfo().mData.nickName);

        EnrolServer.startFresh(); // the server forgets every session
        File head = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(new byte[5000]);
        }
        UploadInformation.UploadInformationData upload = client().uploadHead(head.getPath());
        assertEquals("the file is sent whole again after the 403", 1, upload.mResultCode);
        assertTrue(upload.mData.logo.endsWith(".jpg"));
    }

    @Test
    public void listsArePagedAndFiltered() {
        QueryingWJYNewsListParams news = new QueryingWJYNewsListParams();
        news.setCategoryCode("campus");
        news.setPage(2);
        news.setRow(20);
        NewsDetail.NewsListData second = client().queryNewsList(news);
        assertEquals(23, second.mData.count);
        assertEquals(3, second.mData.data.size());
        assertNotNull(second.mRequestTime);

        QueryingTopicParams topics = new QueryingTopicParams();
        topics.setSex("2");
        topics.setFacultiesId("");
        topics.setSortRule("praise");
        topics.setPage(1);
        topics.setRows(20);
        Topic.TopicListData women = client().queryAllTopic(topics);
        assertTrue(women.mData.count > 0);
        int lastPraise = Integer.MAX_VALUE;
        for (Topic topic : women.mData.data) {
            assertEquals("2", topic.sex);
            assertTrue(Integer.parseInt(topic.praise) <= lastPraise);
            lastPraise = Integer.parseInt(topic.praise);
        }
    }

    @Test
    public void addedCommentAndReplyAreListed() {
        client().login("student1", "pass1");
        AddingCommentParams comment = new AddingCommentParams();
        comment.setArticleId("d2");
        comment.setContent("Nice one");
        comment.setAnonym(false);
        assertEquals(1, client().addDiscoveryComment(comment).mResultCode);

        CommentReply.CommentData listed = client().queryDiscoveryComment("d2", 1, 20);
        assertEquals(1, listed.mData.count);
        CommentReply.Comment added = listed.mData.data.get(0);
        assertEquals("Nice one", added.content);
        assertEquals("Ming", added.nickName);

        AddingCommentParams reply = new AddingCommentParams();
        reply.setArticleId("d2");
        reply.setContent("Me too");
        reply.setCommentId(added.id);
        reply.setReplyUserId(added.userId);
        client().addDiscoveryComment(reply);
        CommentReply replied = client().queryDiscoveryComment("d2", 1, 20).mData.data.get(0).replys.get(0);
        assertEquals("Me too", replied.content);
        assertEquals("Ming", replied.replyNickName);
    }
}
