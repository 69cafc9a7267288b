/*
 * Turns each call of the synchronous client interface into one blocking GET or POST on a shared
 * SyncHttpClient, then parses the JSON reply with GsonUtils into the matching data class. Most
 * request methods follow one pattern. They build RequestParams or take a caller's params object,
 * and send the request. If the client then reports status 403, they call login() to sign in again
 * from stored credentials and send the same request once more. Session cookies live in the
 * PersistentCookieStore attached at construction, which links a successful login to later calls.
 * The 403 check reads state the shared client keeps from its latest request, so it matches the
 * call just made only when requests on one instance do not overlap.
 */
package com.belnemex.hnzyydx.common.http.impl;

import android.content.Context;
import android.util.Log;

import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;
import com.belnemex.hnzyydx.common.http.data.AdmissionDetail;
import com.belnemex.hnzyydx.common.http.data.AdmissionMatter;
import com.belnemex.hnzyydx.common.http.data.AdviertisementDetail;
import com.belnemex.hnzyydx.common.http.data.ApplicationDetail;
import com.belnemex.hnzyydx.common.http.data.Category;
import com.belnemex.hnzyydx.common.http.data.CommentReply;
import com.belnemex.hnzyydx.common.http.data.ContactType;
import com.belnemex.hnzyydx.common.http.data.DiscoveryDetail;
import com.belnemex.hnzyydx.common.http.data.ImagePath;
import com.belnemex.hnzyydx.common.http.data.InvolvedTopic;
import com.belnemex.hnzyydx.common.http.data.JsonData;
import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;
import com.belnemex.hnzyydx.common.http.data.NewsDetail;
import com.belnemex.hnzyydx.common.http.data.Topic;
import com.belnemex.hnzyydx.common.http.data.UnreadCount;
import com.belnemex.hnzyydx.common.http.data.UploadInformation;
import com.belnemex.hnzyydx.common.http.data.UserDetail;
import com.belnemex.hnzyydx.common.http.params.AddingCommentParams;
import com.belnemex.hnzyydx.common.http.params.AddingShareParams;
import com.belnemex.hnzyydx.common.http.params.AddingTopicParams;
import com.belnemex.hnzyydx.common.http.params.CommentingTopicParams;
import com.belnemex.hnzyydx.common.http.params.QueryingDiscoveryParams;
import com.belnemex.hnzyydx.common.http.params.QueryingTopicParams;
import com.belnemex.hnzyydx.common.http.params.QueryingWJYNewsListParams;
import com.belnemex.hnzyydx.common.http.params.UpdatingPersonalInfoParams;
import com.belnemex.hnzyydx.common.utils.CloseableObjectUtils;
import com.belnemex.hnzyydx.common.utils.GsonUtils;
import com.belnemex.hnzyydx.common.utils.PreferenceUtils;
import com.belnemex.httpClient.PersistentCookieStore;
import com.belnemex.httpClient.RequestParams;
import com.belnemex.httpClient.SyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 同步网络客户端的默认实现
 *
 */
class ZteSynHttpClientImpl implements ZteSynHttpClient {
    /**
     * The one blocking client behind all requests of this instance; it holds the cookie store and
     * the status code of its most recent request, which each 403 check reads right after sending.
     */
    private SyncHttpClient mSynClient;
    /**
     * Used to build the persistent cookie store and to read saved credentials in login().
     */
    private Context mContext;

    /**
     * Sent as schoolCode only by login(account, password); no other request adds it.
     */
    private final String SCHOOL_CODE = "HN_Zyydx";

    /**
     * Creates the client and attaches a cookie store built from the context, so cookies from
     * replies, such as a login session, are kept for later requests. The timeout value passed
     * below is 10 * 1000 = 10000.
     */
    public ZteSynHttpClientImpl(Context context) {
        this.mContext = context;
        mSynClient = new SyncHttpClient();
        mSynClient.setCookieStore(new PersistentCookieStore(context));

        //增加超时时间
        mSynClient.setTimeout(10 * 1000);
    }

    /**
     * 登录
     *
     * @param account  帐号
     * @param password 密码
     * @return LoginData
     */
    @Override
    public LoginResultDetail.LoginData login(String account, String password) {
        // Sends the account, password and fixed school code as form params in a POST; no 403 retry
        // is made, since this method is itself what the retries call.
        RequestParams params = new RequestParams();
        params.put("userName", account);
        params.put("password", password);
        params.put("schoolCode", SCHOOL_CODE);

        String response = mSynClient.post(UrlFactory.getLoginUrl(), params);
        // No status check is done, so a rejected login is reported only through whatever the
        // parsed LoginData holds.
        return GsonUtils.parseJson(response, LoginResultDetail.LoginData.class);
    }

    /**
     * 从本地取自动登录帐号
     *
     * @return LoginData
     */
    @Override
    public LoginResultDetail.LoginData login() {
        // Reads both credentials through PreferenceUtils from the "login" group under the keys
        // account and password, with null as the default for a missing entry.
        String account = PreferenceUtils.getString(mContext, "login", "account", null);
        String password = PreferenceUtils.getString(mContext, "login", "password", null);
        // Returns null without any network call when either value is missing; otherwise delegates
        // to login(account, password). The 403 retries elsewhere call this overload and do not
        // look at its result; they just resend their request.
        return (account == null || password == null) ? null : login(account, password);
    }

    @Override
    public JsonData.StringData loginOut() {
        // Posts with no params and makes no 403 retry; the reply is parsed as returned.
        String response = mSynClient.post(UrlFactory.getLoginOutUrl());
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    /**
     * 新闻列表
     *
     * @param param 指定参数
     * @return NewsDetail.NewsListData
     */
    @Override
    public NewsDetail.NewsListData queryNewsList(QueryingWJYNewsListParams param) {

        // The caller-built params object is passed as the query unchanged. On 403 the session is
        // renewed by login() and the identical GET is sent once; the second body is parsed
        // whatever its status, so at most two requests go out.
        String url = UrlFactory.getNewsDataUrl();
        String response = mSynClient.get(url, param);
        // getResponseCode reports the status the shared client kept from the GET just above; only
        // 403 triggers the re-login, other failures fall through to parsing.
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, param);
        }

        return GsonUtils.parseJson(response, NewsDetail.NewsListData.class);
    }

    /**
     * 新闻的banner
     *
     * @param newsCategory 新闻分类code
     */
    @Override
    public NewsDetail.NewsListData queryNewsBannerList(String newsCategory, int bannerNumber) {

        String url = UrlFactory.getNewsBannerDataUrl();
        RequestParams params = new RequestParams();
        params.put("categoryCode", newsCategory);
        // number is sent only for a positive count. For example, bannerNumber 5 sends number=5,
        // while 0 or a negative value leaves the key out and sends only categoryCode.
        if (bannerNumber > 0) {
            params.put("number", String.valueOf(bannerNumber));
        }
        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }

        return GsonUtils.parseJson(response, NewsDetail.NewsListData.class);
    }

    @Override
    public JsonData.StringData updateNewsHits(String newsId) {
        // Posts the news id to the hits URL, with the same single re-login retry on 403 as the
        // queries.
        RequestParams params = new RequestParams();
        params.put("newsId", newsId);
        String url = UrlFactory.getNewsHitsUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    /**
     * 获取APK信息
     *
     * @param packageName app包名
     * @return ApplicationDetail
     */
    @Override
    public ApplicationDetail.ApplicationData queryApplicationUpdate(String packageName) {
        // Sends the package name as pkgName with no 403 retry, so this call does not touch the
        // stored credentials.
        String url = UrlFactory.getCheckingUpdateUrl();
        RequestParams params = new RequestParams();
        params.put("pkgName", packageName);
        String response = mSynClient.get(url, params);
        return GsonUtils.parseJson(response, ApplicationDetail.ApplicationData.class);
    }

    /**
     * 获取用户信息
     */
    @Override
    public UserDetail.UserDetailData queryPersonalInfo() {
        // Sends no params, so which user's data comes back depends on the session the client
        // holds; on 403 login() renews it and the GET is repeated.
        String response = mSynClient.get(UrlFactory.getPersonalInfoUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getPersonalInfoUrl());
        }
        return GsonUtils.parseJson(response, UserDetail.UserDetailData.class);
    }

    @Override
    public JsonData.StringData updatePersonalInfo(UpdatingPersonalInfoParams param) {
        // The URL is fetched from UrlFactory again for the retry instead of being kept in a local,
        // and the same params object is posted both times.
        String response = mSynClient.post(UrlFactory.getUpdatingPersonalInfoUrl(), param);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(UrlFactory.getUpdatingPersonalInfoUrl(), param);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户ID
     */
    @Override
    public UserDetail.UserDetailData queryUserDetail(String userId) {

        // Unlike queryPersonalInfo, the user is named by the userId param instead of by the
        // session alone.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        String response = mSynClient.get(UrlFactory.getUserInfoUrl(), params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getUserInfoUrl(), params);
        }
        return GsonUtils.parseJson(response, UserDetail.UserDetailData.class);
    }

    /**
     *
     * 上传头像
     *
     * @param filePath 新的头像文件路径
     * @return 上传结果
     */
    @Override
    public UploadInformation.UploadInformationData uploadHead(String filePath) {

        // Stays null unless every step in the try block succeeds; any exception, a missing file
        // included, is logged and ends in a null return.
        UploadInformation.UploadInformationData result = null;
        FileInputStream fis = null;
        try {
            File headFile = new File(filePath);
            // Opening a missing or unreadable path throws FileNotFoundException, which the catch
            // below handles like any other failure.
            fis = new FileInputStream(headFile);
            String fileName = headFile.getName();
            //新建一个RequestParams对象
            RequestParams params = new RequestParams();
            // Attaches the opened stream under the field logoUpload, with the file's own name as
            // the part's file name.
            params.put("logoUpload", fis, fileName);
            String response = mSynClient.post(UrlFactory.getUploadHeadUrl(), params);
            if (mSynClient.getResponseCode() == 403) {
                login();
                response = mSynClient.post(UrlFactory.getUploadHeadUrl(), params);
            }
            result = GsonUtils.parseJson(response, UploadInformation.UploadInformationData.class);

        } catch (Exception e) {
            // Concatenating with "" turns a null exception message into the text "null", so Log.e
            // never gets a null string.
            Log.e("ZteSynHttpClientImpl", "" + e.getMessage());
        } finally {
            // Runs on success and on failure so the stream opened above is closed; fis is still
            // null here when the FileInputStream constructor threw.
            CloseableObjectUtils.close(fis);
        }
        return result;
    }

    /**
     * 获取前端未读消息数
     */
    @Override
    public UnreadCount.UnreadCountData getUnreadedCount(String timeTopic, String timeArticle,
                                            String timeNewBulletin) {

        // The three strings are sent unchanged as topicTime, articleTime and bulletinTime; no
        // format check is made on them here.
        String url = UrlFactory.getUnreadedCountUrl();

        RequestParams params = new RequestParams();
        params.put("topicTime", timeTopic);
        params.put("articleTime", timeArticle);
        params.put("bulletinTime", timeNewBulletin);
        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, UnreadCount.UnreadCountData.class);

    }

    @Override
    public JsonData.StringData updateSchoolNewsLog() {
        // A parameterless GET to a log URL whose reply is parsed only as a StringData result. The
        // same shape repeats in the log methods that follow, and only the UrlFactory URL changes.
        String response = mSynClient.get(UrlFactory.getSchoolNewsLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getSchoolNewsLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateSchoolDiscoveryLog() {
        // Same no-param GET with one re-login retry, against the discovery log URL.
        String response = mSynClient.get(UrlFactory.getSchoolDiscoveryLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getSchoolDiscoveryLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateGradeLog() {
        // Same pattern against the grade log URL.
        String response = mSynClient.get(UrlFactory.getGradeLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getGradeLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateCourseLog() {
        // Same pattern against the course log URL.
        String response = mSynClient.get(UrlFactory.getCourseLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getCourseLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateContactLog() {
        // Same pattern against the contact log URL.
        String response = mSynClient.get(UrlFactory.getContactLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getContactLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateCallPhoneLog() {
        // Same pattern against the call-phone log URL.
        String response = mSynClient.get(UrlFactory.getCallPhoneLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getCallPhoneLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateSmsLog() {
        // Same pattern against the SMS log URL.
        String response = mSynClient.get(UrlFactory.getSmsLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getSmsLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateTopicLog() {
        // Same pattern against the topic log URL.
        String response = mSynClient.get(UrlFactory.getTopicLogUrl());
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getTopicLogUrl());
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    /**
     * 发现列表
     *
     * @param queryingDiscoveryParams 请求参数
     * @return 发现列表
     */
    @Override
    public DiscoveryDetail.DiscoveryListData queryDiscoveryList(final QueryingDiscoveryParams queryingDiscoveryParams) {
        // Discovery lists are fetched from the article list URL, with the caller's params object
        // as the whole query.
        String url = UrlFactory.getArticleListUrl();
        String response = mSynClient.get(url, queryingDiscoveryParams);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, queryingDiscoveryParams);
        }
        return GsonUtils.parseJson(response, DiscoveryDetail.DiscoveryListData.class);
    }

    /**
     * 发现banner
     *
     * @param categoryCode 方向code
     * @param bannerCount  数量
     * @return 发现banner
     */
    @Override
    public DiscoveryDetail.DiscoveryListData queryDiscoveryBanners(String categoryCode, int bannerCount) {
        String url = UrlFactory.getArticleBannerUrl();
        RequestParams params = new RequestParams();
        params.put("typeCode", categoryCode);
        // Unlike queryNewsBannerList, number is sent for any count. For example, bannerCount 0
        // sends number=0 instead of dropping the key.
        params.put("number", String.valueOf(bannerCount));

        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, DiscoveryDetail.DiscoveryListData.class);
    }

    @Override
    public JsonData.StringData updateDiscoveryHits(String articleId) {
        RequestParams params = new RequestParams();
        // The discovery id goes out under the key articleId, matching the article URLs used for
        // discovery items.
        params.put("articleId", articleId);
        String url = UrlFactory.getArticleHitsUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData removeDiscoveryComment(String commentId) {
        RequestParams params = new RequestParams();
        // Only the comment id is sent; removeTopicComment also sends the owning topic id.
        params.put("commentId", commentId);
        String url = UrlFactory.removeArticleCommentUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData addDiscoveryComment(AddingCommentParams params) {
        // The caller's AddingCommentParams object is posted as the form body, with the usual
        // single retry after re-login.
        String url = UrlFactory.getAddingArticleCommentUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public CommentReply.CommentData queryDiscoveryComment(String discoveryId, int page, int row) {
        RequestParams params = new RequestParams();
        // The comment list URL is shared with queryTopicComment, and the two calls differ in the
        // objId they send, 2 here and 3 there, with the discovery id as dataId.
        params.put("objId", "2");
        params.put("dataId", discoveryId);
        // Paging values go as decimal strings. For example, page 1 and row 20 send page=1 and
        // rows=20.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(row));

        String url = UrlFactory.getTopicCommentListUrl();
        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, CommentReply.CommentData.class);
    }

    @Override
    public Topic.TopicListData queryAllTopic(QueryingTopicParams topicParams) {

        // The caller's QueryingTopicParams object is the whole query for the full topic list.
        String url = UrlFactory.getTopicListUrl();
        String response = mSynClient.get(url, topicParams);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, topicParams);
        }

        return GsonUtils.parseJson(response, Topic.TopicListData.class);
    }

    @Override
    public Topic.TopicListData queryPersonalTopic(int page, int rows) {
        // Same page and rows paging as queryCollectedTopic, but against the personal topic URL, so
        // the list depends on the session user.
        String url = UrlFactory.getPersonalTopicUrl();
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }

        return GsonUtils.parseJson(response, Topic.TopicListData.class);
    }

    @Override
    public Topic.TopicListData queryCollectedTopic(int page, int rows) {
        // Same paging as queryPersonalTopic, against the collected topic URL.
        String url = UrlFactory.getCollectedTopicUrl();
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));

        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }

        return GsonUtils.parseJson(response, Topic.TopicListData.class);
    }

    @Override
    public Topic.TopicDetailData queryTopicDetail(String topicId) {
        // Fetches one topic by id and parses it as TopicDetailData instead of a list.
        RequestParams params = new RequestParams();
        params.put("topicId", topicId);

        String url = UrlFactory.getTopicDetailUrl();
        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, Topic.TopicDetailData.class);
    }

    @Override
    public ImagePath.ImagePathData uploadTopicImage(String filePath) {
        // Opening the file is handled apart from the upload, so a missing file is logged and
        // yields null before any request is sent.
        FileInputStream fis = null;
        File imageFile = new File(filePath);

        try {
            fis = new FileInputStream(imageFile);
        } catch (FileNotFoundException e) {
            Log.e("ZteSynHttpClientImpl", "" + e.getMessage());
            return null;
        }

        String fileName = imageFile.getName();
        //新建一个RequestParams对象
        RequestParams params = new RequestParams();
        params.put("uploadImage", fis, fileName);

        String url = UrlFactory.getUploadingTopicImageUrl();
        String response;
        // Only the file opening is caught in this method; an exception thrown by the post passes
        // to the caller, after finally has closed the stream.
        try {
            response = mSynClient.post(url, params);
            if (mSynClient.getResponseCode() == 403) {
                login();
                response = mSynClient.post(url, params);
            }
        } finally {
            CloseableObjectUtils.close(fis);
        }
        // Parsing runs after the stream is closed, since only the response string is needed from
        // here on.
        return GsonUtils.parseJson(response, ImagePath.ImagePathData.class);
    }

    @Override
    public JsonData.StringData addTopic(AddingTopicParams addingTopicParams) {
        // Posts the caller's AddingTopicParams object as the body, with the usual single re-login
        // retry on 403.
        String url = UrlFactory.getAddingTopicUrl();
        String response = mSynClient.post(url, addingTopicParams);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, addingTopicParams);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData removeTopic(String id) {
        // Removing a topic is keyed by topicId, the same key collectTopic uses.
        RequestParams params = new RequestParams();
        params.put("topicId", id);

        String url = UrlFactory.getRemovingTopicUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData collectTopic(String id) {
        RequestParams params = new RequestParams();
        params.put("topicId", id);

        String url = UrlFactory.getCollectingTopicUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData discollectTopic(String id) {
        RequestParams params = new RequestParams();
        // Uncollecting is keyed by a collect record id under collectId, not by the topic id that
        // collectTopic sends, so callers must pass that id.
        params.put("collectId", id);

        String url = UrlFactory.getDiscollectingTopicUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData praiseTopic(String id, boolean isPraise) {
        RequestParams params = new RequestParams();
        params.put("topicId", id);
        // The flag is sent as 1 or 0. For example, isPraise true sends isPraise=1 and false sends
        // isPraise=0.
        params.put("isPraise", String.valueOf(isPraise ? 1 : 0));

        String url = UrlFactory.getPraisingTopicUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData commentTopic(CommentingTopicParams commentingTopicParams) {
        // Posts the caller's CommentingTopicParams object, with the usual single retry after
        // re-login.
        String url = UrlFactory.getCommentingTopicUrl();
        String response = mSynClient.post(url, commentingTopicParams);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, commentingTopicParams);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public CommentReply.CommentData queryTopicComment(String topicId, int page, int row) {
        RequestParams params = new RequestParams();
        // objId 3 with the topic id as dataId on the comment list URL that queryDiscoveryComment
        // also uses with objId 2.
        params.put("objId", "3");
        params.put("dataId", topicId);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(row));

        final String url = UrlFactory.getTopicCommentListUrl();
        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, CommentReply.CommentData.class);
    }

    @Override
    public InvolvedTopic.AboutMeTopicListData queryAboutMeTopic(int page, int row) {
        // Pages through topics tied to the session user with page and rows, parsed as
        // AboutMeTopicListData.
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(row));

        final String url = UrlFactory.getAboutMeTopicUrl();
        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, InvolvedTopic.AboutMeTopicListData.class);
    }

    @Override
    public JsonData.StringData sendShareTopic(ContactType contactType, String deptId, String contactIds, String shareBody, String dataId) {
        final String url = UrlFactory.getShareTopicUrl();
        RequestParams params = new RequestParams();
        // Group sends both deptId and contactIds. Organization sends only deptId, and any other
        // contact type sends only contactIds. For example, Organization with deptId d1 omits
        // contactIds even if one was passed.
        if (contactType == ContactType.Group) {
            params.put("deptId", deptId);
            params.put("contactIds", contactIds);
        } else {
            String key = null;
            String value = null;
            if (contactType == ContactType.Organization) {
                key = "deptId";
                value = deptId;
            } else {
                key = "contactIds";
                value = contactIds;
            }
            // Exactly one key is added on this branch, the one chosen by the check above.
            params.put(key, value);
        }

        // content and dataId are added for all contact types, after the recipient keys.
        params.put("content", shareBody);
        params.put("dataId", dataId);

        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public AdviertisementDetail.AdviertisementListData queryAdviertisement() {
        // No params and no 403 retry; the reply is parsed as returned.
        String url = UrlFactory.getAdvertisementUrl();
        String response = mSynClient.get(url);
        return GsonUtils.parseJson(response, AdviertisementDetail.AdviertisementListData.class);
    }

    @Override
    public JsonData.StringData addShare(AddingShareParams command) {
        // Posts the caller's AddingShareParams object, with the usual single re-login retry on
        // 403.
        String url = UrlFactory.getAddingShareUrl();
        String response = mSynClient.post(url, command);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, command);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData queryUnreadedTopicCount() {
        // The reply is parsed as a StringData, not as a numeric type, so any count it carries
        // comes back inside that wrapper.
        String url = UrlFactory.getUnreadedTopicCountUrl();
        String response = mSynClient.get(url);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData removeTopicComment(String topicId, String commentId) {
        RequestParams params = new RequestParams();
        // Sends both the topic id and the comment id, unlike removeDiscoveryComment, which sends
        // only the comment id.
        params.put("topicId", topicId);
        params.put("commentId", commentId);
        String url = UrlFactory.removeTopicCommentUrl();
        String response = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public Category.CategoryListData queryDictionary(String category) {
        // The category string selects which dictionary entries the server returns, parsed as a
        // CategoryListData.
        String url = UrlFactory.getDictionaryDatabaseUrl();
        RequestParams params = new RequestParams();
        params.put("category", category);

        String response = mSynClient.get(url, params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url, params);
        }
        return GsonUtils.parseJson(response, Category.CategoryListData.class);
    }

    @Override
    public AdmissionMatter.AdmissionMatterData queryAdmissionMatters() {
        // A parameterless GET, so the matters returned depend on the session; on 403 it renews the
        // session and repeats the GET once.
        String url = UrlFactory.getQueryingAdmissionMatters();
        String response = mSynClient.get(url);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url);
        }
        return GsonUtils.parseJson(response, AdmissionMatter.AdmissionMatterData.class);
    }

    @Override
    public AdmissionDetail.AdmissionDetailData queryAdmissionDetail(String testNo, String taskId) {
        // No 403 check follows this GET, so a lapsed session is not renewed here and the reply is
        // parsed as returned.
        String url = UrlFactory.getQueryingAdmissionDetails();
        RequestParams params = new RequestParams();
        params.put("testNo", testNo);
        params.put("taskId", taskId);

        String response = mSynClient.get(url, params);
        return GsonUtils.parseJson(response, AdmissionDetail.AdmissionDetailData.class);
    }

    @Override
    public JsonData.StringData confirmAdmissionMatter(String testNo, String taskId) {
        // Sends the same testNo and taskId pair as queryAdmissionDetail, but as a POST, and
        // likewise makes no 403 retry.
        String url = UrlFactory.getConfirmingAdmissionMatter();
        RequestParams params = new RequestParams();
        params.put("testNo", testNo);
        params.put("taskId", taskId);

        String response = mSynClient.post(url, params);
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }

    @Override
    public AdmissionMatter.AdmissionMatterData queryTeacherAdmissionMatters() {
        // Same shape as queryAdmissionMatters, against the teacher admission URL.
        String url = UrlFactory.getTeacherAdmissionMatters();
        String response = mSynClient.get(url);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(url);
        }
        return GsonUtils.parseJson(response, AdmissionMatter.AdmissionMatterData.class);
    }

    @Override
    public JsonData.StringData bindPushService(String installationsId) {
        // Sends the installation id as the only query param of a GET; on 403 the session is
        // renewed and the GET is repeated once.
        RequestParams params = new RequestParams();
        params.put("installationsId", installationsId);

        String response = mSynClient.get(UrlFactory.getBindingPushServiceUrl(), params);
        if (mSynClient.getResponseCode() == 403) {
            login();
            response = mSynClient.get(UrlFactory.getBindingPushServiceUrl(), params);
        }
        return GsonUtils.parseJson(response, JsonData.StringData.class);
    }
}
