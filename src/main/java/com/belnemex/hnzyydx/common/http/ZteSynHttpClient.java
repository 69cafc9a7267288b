/*
 * Declares the blocking calls the app makes to its server. They cover login, news, personal info,
 * discovery articles and their comments, topics, advertisements, dictionary categories and
 * admission tasks. Paged queries take either plain page and row counts or a RequestParams subclass
 * that fills the form fields. Results come back as JsonData wrappers around the data classes.
 * Because each call blocks until the server answers, running one on the main thread would stall
 * the UI.
 */
package com.belnemex.hnzyydx.common.http;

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

/**
 * 同步网络客户端: 每个方法在调用线程上请求服务器并返回解析后的结果, 失败时返回null
 */
public interface ZteSynHttpClient {

    LoginResultDetail.LoginData login(String account, String password);

    LoginResultDetail.LoginData login();

    JsonData.StringData loginOut();

    /**
     * The params object supplies the categoryCode, page and rows form fields.
     */
    NewsDetail.NewsListData queryNewsList(QueryingWJYNewsListParams param);

    NewsDetail.NewsListData queryNewsBannerList(String newsCategory, int bannerNumber);

    JsonData.StringData updateNewsHits(String newsId);

    /**
     * The returned versionCode can be compared with ApplicationUtils.getVersionCode for the
     * installed package to tell whether a newer version exists.
     */
    ApplicationDetail.ApplicationData queryApplicationUpdate(String packageName);

    UserDetail.UserDetailData queryPersonalInfo();

    JsonData.StringData updatePersonalInfo(UpdatingPersonalInfoParams param);

    UserDetail.UserDetailData queryUserDetail(String userId);

    UploadInformation.UploadInformationData uploadHead(String filePath);

    UnreadCount.UnreadCountData getUnreadedCount(String timeTopic, String timeArticle, String timeNewBulletin);

    JsonData.StringData updateSchoolNewsLog();

    JsonData.StringData updateSchoolDiscoveryLog();

    JsonData.StringData updateGradeLog();

    JsonData.StringData updateCourseLog();

    JsonData.StringData updateContactLog();

    JsonData.StringData updateCallPhoneLog();

    JsonData.StringData updateSmsLog();

    JsonData.StringData updateTopicLog();

    /**
     * Filters by the params' typeCode field and pages by page and rows.
     */
    DiscoveryDetail.DiscoveryListData queryDiscoveryList(QueryingDiscoveryParams queryingDiscoveryParams);

    DiscoveryDetail.DiscoveryListData queryDiscoveryBanners(String categoryCode, int bannerCount);

    JsonData.StringData updateDiscoveryHits(String articleId);

    JsonData.StringData removeDiscoveryComment(String commentId);

    JsonData.StringData addDiscoveryComment(AddingCommentParams params);

    /**
     * Each result item is a top-level Comment carrying its replies in replys, so one call returns
     * a whole page of comment threads.
     */
    CommentReply.CommentData queryDiscoveryComment(String discoveryId, int page, int row);

    /**
     * Filters and sorts by the params' facultiesId, sex and sortRule fields, paged by page and
     * rows.
     */
    Topic.TopicListData queryAllTopic(QueryingTopicParams topicParams);

    Topic.TopicListData queryPersonalTopic(int page, int rows);

    Topic.TopicListData queryCollectedTopic(int page, int rows);

    Topic.TopicDetailData queryTopicDetail(String topicId);

    ImagePath.ImagePathData uploadTopicImage(String filePath);

    JsonData.StringData addTopic(AddingTopicParams addingTopicParams);

    JsonData.StringData removeTopic(String id);

    JsonData.StringData collectTopic(String id);

    JsonData.StringData discollectTopic(String id);

    JsonData.StringData praiseTopic(String id, boolean isPraise);

    JsonData.StringData commentTopic(CommentingTopicParams commentingTopicParams);

    CommentReply.CommentData queryTopicComment(String topicId, int page, int row);

    InvolvedTopic.AboutMeTopicListData queryAboutMeTopic(int page, int row);

    /**
     * contactType selects whether the share goes to a group, an organization or a single person.
     */
    JsonData.StringData sendShareTopic(ContactType contactType, String deptId, String contactIds, String shareBody, String dataId);

    /**
     * Each item's adType says whether gotoUrl is a web address, which AdvertisementContainer can
     * show through its "url" extra, or an activity class name.
     */
    AdviertisementDetail.AdviertisementListData queryAdviertisement();

    JsonData.StringData addShare(AddingShareParams command);

    JsonData.StringData queryUnreadedTopicCount();

    JsonData.StringData removeTopicComment(String topicId, String commentId);

    /**
     * Returns the code and name pairs of the given dictionary category.
     */
    Category.CategoryListData queryDictionary(String category);

    /**
     * This call and queryTeacherAdmissionMatters return the same AdmissionMatter list type.
     */
    AdmissionMatter.AdmissionMatterData queryAdmissionMatters();

    /**
     * testNo and taskId together pick one student's task; confirmAdmissionMatter takes the same
     * pair.
     */
    AdmissionDetail.AdmissionDetailData queryAdmissionDetail(String testNo, String taskId);

    JsonData.StringData confirmAdmissionMatter(String testNo, String taskId);

    AdmissionMatter.AdmissionMatterData queryTeacherAdmissionMatters();

    JsonData.StringData bindPushService(String installationsId);
}
