/*
 * Builds every endpoint and web page address the client uses from one scheme, host, port and
 * context path. Three private builders produce bases ending in /client for data calls, /webview
 * for pages and /serv for downloads; each getter appends a fixed path, and a few append a caller's
 * id as a query value. Host and port are read once from system properties when the class is
 * initialized, so setting them later has no effect. Package-private getters serve only classes in
 * this package, while the public ones can be called from elsewhere.
 */
package com.belnemex.hnzyydx.common.http.impl;

/**
 * 接口及网页地址工厂
 */

public class UrlFactory {

    /**
     * Taken from the enrol.host property through System.getProperty, with the built-in host used
     * only when that property is absent.
     */
    private static final String HOST = System.getProperty("enrol.host", "enrol.school.example");
    /**
     * Constant, unlike host and port, so every address built here starts with https and no
     * property switches it.
     */
    private static final String SCHEME = "https";

    private static final String PORT = System.getProperty("enrol.port", "81");
    /**
     * First path segment shared by all three bases; changing it moves every endpoint and page at
     * once.
     */
    private static final String COMMON_PATH = "/enrol";
    /**
     * Second segment for data endpoints, used only by getInterfaceBaseUrl.
     */
    private static final String INTERFACE_PATH = "/client";
    /**
     * Second segment for pages, used only by getWebBaseUrl.
     */
    private static final String WEB_PATH = "/webview";
    /**
     * Second segment used only by getServerBaseUrl, whose sole caller is getDownloadingAppUrl.
     */
    private static final String SERV_PATH = "/serv";


    /**
     * Concatenates scheme, "://", host, ":", port, "/enrol" and "/client" on every call, with
     * nothing cached; every getter except the three page getters and getDownloadingAppUrl builds
     * on this prefix.
     */
    private static String getInterfaceBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SCHEME).append("://").append(HOST).append(":").append(PORT).append(COMMON_PATH).append(INTERFACE_PATH);
        return sb.toString();
    }

    /**
     * Same assembly ending in /webview; only getNewsContentUrl, getArticleContentUrl and
     * getTopicWebUrl build on it.
     */
    private static String getWebBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SCHEME).append("://").append(HOST).append(":").append(PORT).append(COMMON_PATH).append(WEB_PATH);
        return sb.toString();
    }

    /**
     * Same assembly ending in /serv.
     */
    private static String getServerBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SCHEME).append("://").append(HOST).append(":").append(PORT).append(COMMON_PATH).append(SERV_PATH);
        return sb.toString();
    }

    /**
     * Each data getter appends a fixed path, "!" included, to the /client base; with the default
     * port this gives …:81/enrol/client/login!login.
     */
    static String getLoginUrl() {
        return getInterfaceBaseUrl() + "/login!login";
    }

    static String getLoginOutUrl() {
        return getInterfaceBaseUrl() + "/login!loginOut";
    }

    static String getTopicCommentListUrl() {
        return getInterfaceBaseUrl() + "/common!queryCommentList";
    }

    static String getNewsDataUrl() {
        return getInterfaceBaseUrl() + "/news!queryNewsList";
    }

    /**
     * The id is joined without URL encoding, so it must already be query-safe; an id of 42 gives
     * …/enrol/webview/news.html?newsId=42, and a null id gives newsId=null.
     */
    public static String getNewsContentUrl(String newsId) {
        return getWebBaseUrl() + "/news.html?newsId=" + newsId;
    }

    static String getNewsBannerDataUrl() {
        return getInterfaceBaseUrl() + "/news!querySlideNewsList";
    }

    static String getNewsHitsUrl() {
        return getInterfaceBaseUrl() + "/news!updateNewsHits";
    }

    static String getDepartmentContactsUrl() {
        return getInterfaceBaseUrl() + "/contact!queryContactUserList";
    }

    static String getPersonalContactsUrl() {
        return getInterfaceBaseUrl() + "/contact!queryMyContactList";
    }

    static String getAddingContactUrl() {
        return getInterfaceBaseUrl() + "/contact!appendContact";
    }

    static String getDeletingContactUrl() {
        return getInterfaceBaseUrl() + "/contact!removeContact";
    }

    static String getContactDetailUrl() {
        return getInterfaceBaseUrl() + "/contact!getContactById";
    }

    static String getSendingMessageUrl() {
        return getInterfaceBaseUrl() + "/contact!sendMessage";
    }

    /**
     * Chooses the removal path from the flag: true appends /contact!removeSendMessage and false
     * appends /contact!removeReceiveMessage, in both cases after the /client base.
     */
    static String getDeletingMessageUrl(boolean isSendMessage) {
        StringBuilder sb = new StringBuilder();
        sb.append(getInterfaceBaseUrl());
        if (isSendMessage) {
            sb.append("/contact!removeSendMessage");
        } else {
            sb.append("/contact!removeReceiveMessage");
        }
        return sb.toString();
    }

    static String getSendedMessageUrl() {
        return getInterfaceBaseUrl() + "/contact!querySendMessageList";
    }

    static String getReceivedMessageUrl() {
        return getInterfaceBaseUrl() + "/contact!queryReceiveMessageList";
    }

    static String getMessageDetailUrl() {
        return getInterfaceBaseUrl() + "/contact!getMessageById";
    }

    static String getCheckingUpdateUrl() {
        return getInterfaceBaseUrl() + "/app!getLastAppInfo";
    }

    /**
     * The only address on the /serv base; pkgName is appended unencoded, so com.example.app gives
     * …/enrol/serv/appdownload?pkgName=com.example.app.
     */
    public static String getDownloadingAppUrl(String pkgName) {
        return getServerBaseUrl() + "/appdownload?pkgName=" + pkgName;
    }

    static String getSendingFeedbackUrl() {
        return getInterfaceBaseUrl() + "/comment!addFeedback";
    }

    static String getFeedbackListUrl() {
        return getInterfaceBaseUrl() + "/comment!queryFeedbackList";
    }

    static String getMarkingReadedMsgUrl() {
        return getInterfaceBaseUrl() + "/contact!setMessageRead";
    }

    static String getUnreadedMsgCountUrl() {
        return getInterfaceBaseUrl() + "/contact!getUnReadMessageCount";
    }

    static String getUnreadedCountUrl() {
        return getInterfaceBaseUrl() + "/common!getUnreadContentCount";
    }


    /**
     * This getter and every one down to getArticleBannerUrl is public, unlike the package-private
     * getters before and after them.
     */
    public static String getCourseScheduleUrl() {
        return getInterfaceBaseUrl() + "/course!queryCourseScheduleList";
    }

    /**
     * This lookup by id goes through the shared /common! segment, as do the comment, topic,
     * lost-item, dictionary, unread-count and advert queries elsewhere in this class.
     */
    public static String getCourseDetailUrl() {
        return getInterfaceBaseUrl() + "/common!getCourseScheduleById";
    }

    public static String getCustomCourseDetailUrl() {
        return getInterfaceBaseUrl() + "/course!getCustomScheduleById";
    }

    public static String getAddingCustomerCourseUrl() {
        return getInterfaceBaseUrl() + "/course!addCustomCourse";
    }

    public static String getRemovingCustomerCourseUrl() {
        return getInterfaceBaseUrl() + "/course!removeCustomCourse";
    }

    public static String getCustomerCourseUrl() {
        return getInterfaceBaseUrl() + "/course!queryCustomCourseList";
    }

    public static String getTimetableCourseUrl() {
        return getInterfaceBaseUrl() + "/course!queryMyCourseList";
    }

    /**
     * Named for refreshing but points at /course!importCourseSchedule.
     */
    public static String getRefreshCourseUrl() {
        return getInterfaceBaseUrl() + "/course!importCourseSchedule";
    }

    public static String getAddingTimtableCourseUrl() {
        return getInterfaceBaseUrl() + "/course!addCourse";
    }

    public static String getRemovingTimtableCourseUrl() {
        return getInterfaceBaseUrl() + "/course!removeCourse";
    }

    public static String getClassmateListUrl() {
        return getInterfaceBaseUrl() + "/course!queryCourseStudentList";
    }

    public static String getAddingCommentUrl() {
        return getInterfaceBaseUrl() + "/course!addComment";
    }

    public static String getCommentListUrl() {
        return getInterfaceBaseUrl() + "/common!queryCourseCommentList";
    }

    public static String getPraiseUrl() {
        return getInterfaceBaseUrl() + "/course!addPraise";
    }

    public static String getPraiseCountUrl() {
        return getInterfaceBaseUrl() + "/course!getCoursePraiseCount";
    }

    /**
     * First of four /user! lookups and the only one whose action is not a ByUserId variant;
     * classmate, profile and teacher info use getUserInfoByUserId, getUserProfileByUserId and
     * getTeacherByUserId.
     */
    public static String getPersonalInfoUrl() {
        return getInterfaceBaseUrl() + "/user!getMyInfoById";
    }

    /**
     * Sits among the user getters but points at the /contact! segment.
     */
    public static String getOwnIdUrl() {
        return getInterfaceBaseUrl() + "/contact!getContactOwnId";
    }

    public static String getUpdatingPersonalInfoUrl() {
        return getInterfaceBaseUrl() + "/user!updateMyInfo";
    }

    public static String getClassmateInfoUrl() {
        return getInterfaceBaseUrl() + "/user!getUserInfoByUserId";
    }

    public static String getUserInfoUrl() {
        return getInterfaceBaseUrl() + "/user!getUserProfileByUserId";
    }

    public static String getTeacherInfoUrl() {
        return getInterfaceBaseUrl() + "/user!getTeacherByUserId";
    }

    public static String getUploadHeadUrl() {
        return getInterfaceBaseUrl() + "/user!uploadLogo";
    }

    public static String getCurrentCourseUrl() {
        return getInterfaceBaseUrl() + "/course!queryClassCourseScheduleList";
    }

    public static String getOpeningDayUrl() {
        return getInterfaceBaseUrl() + "/semester!selectSemesterFirstDay";
    }

    public static String getBindingPushServiceUrl() {
        return getInterfaceBaseUrl() + "/user!initInstallationsId";
    }

    /**
     * Usage-log endpoints: this and getSchoolDiscoveryLogUrl go to /bulletin!, while the grade,
     * course, contact, dial, SMS and topic logs below go to /log!.
     */
    public static String getSchoolNewsLogUrl() {
        return getInterfaceBaseUrl() + "/bulletin!addSchoolNewsLog";
    }

    public static String getSchoolDiscoveryLogUrl() {
        return getInterfaceBaseUrl() + "/bulletin!addSchoolArticleLog";
    }

    public static String getGradeLogUrl() {
        return getInterfaceBaseUrl() + "/log!addGradeLog";
    }

    public static String getCourseLogUrl() {
        return getInterfaceBaseUrl() + "/log!addCourseLog";
    }

    public static String getContactLogUrl() {
        return getInterfaceBaseUrl() + "/log!addContactLog";
    }

    public static String getCallPhoneLogUrl() {
        return getInterfaceBaseUrl() + "/log!addDialLog";
    }

    public static String getSmsLogUrl() {
        return getInterfaceBaseUrl() + "/log!addSmsLog";
    }

    public static String getTopicLogUrl() {
        return getInterfaceBaseUrl() + "/log!addTopicLog";
    }

    //================= 校园发现 ===================

    public static String getArticleListUrl() {
        return getInterfaceBaseUrl() + "/article!queryArticleList";
    }

    /**
     * Article counterpart of getNewsHitsUrl, under /article! instead of /news!.
     */
    public static String getArticleHitsUrl() {
        return getInterfaceBaseUrl() + "/article!updateArticleHits";
    }

    public static String getAddingArticleCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!addArticleComment";
    }

    /**
     * Reuses the newsId query key with discover.html, so an article id of 7 gives
     * …/enrol/webview/discover.html?newsId=7; like the other page getters it does no encoding.
     */
    public static String getArticleContentUrl(String articleId) {
        return getWebBaseUrl() + "/discover.html?newsId=" + articleId;
    }

    public static String getArticleBannerUrl() {
        return getInterfaceBaseUrl() + "/article!querySlideArticleList";
    }

    //================= 我的主题 ===================

    static String getTopicListUrl() {
        // This getter and every one below it are package-private again, visible only within
        // com.belnemex.hnzyydx.common.http.impl.
        return getInterfaceBaseUrl() + "/common!queryTopicList";
    }

    static String getTopicDetailUrl() {
        return getInterfaceBaseUrl() + "/common!getTopicById";
    }

    static String getPersonalTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!queryMyTopicList";
    }

    static String getUploadingTopicImageUrl() {
        return getInterfaceBaseUrl() + "/topic!uploadTopicImage";
    }

    static String getAddingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!addTopic";
    }

    static String getRemovingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!removeTopic";
    }

    static String getCollectingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!addTopicCollection";
    }

    static String getDiscollectingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!delTopicCollection";
    }

    static String getCollectedTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!queryTopicCollectionList";
    }

    static String getPraisingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!addTopicPraise";
    }

    static String getCommentingTopicUrl() {
        return getInterfaceBaseUrl() + "/comment!addTopicComment";
    }

    static String getAboutMeTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!queryTopicRelateList";
    }

    /**
     * Sharing a topic posts to /contact!shareMessage, not to the /topic! segment used by the
     * neighbouring getters.
     */
    static String getShareTopicUrl() {
        return getInterfaceBaseUrl() + "/contact!shareMessage";
    }

    /**
     * Third page on the /webview base; topicId is joined unencoded, e.g.
     * …/enrol/webview/share.html?topicId=15.
     */
    public static String getTopicWebUrl(String topicId) {
        return getWebBaseUrl() + "/share.html?topicId=" + topicId;
    }

    static String getAdvertisementUrl() {
        return getInterfaceBaseUrl() + "/common!queryAdvertList";
    }

    static String getAddingShareUrl() {
        return getInterfaceBaseUrl() + "/user!addShare";
    }

    static String getUnreadedTopicCountUrl() {
        return getInterfaceBaseUrl() + "/topic!getUnreadRelateTopicCount";
    }

    //===================评论删除

    static String removeCourseCommentUrl() {
        // Each comment kind has its own removal path: course comments go under /course!, while
        // news, article and topic comments go to /comment!, the news ones as
        // removeBulletinComment.
        return getInterfaceBaseUrl() + "/course!removeCourseComment";
    }

    static String removeNewsCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!removeBulletinComment";
    }

    static String removeArticleCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!removeArticleComment";
    }

    static String removeTopicCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!removeTopicComment";
    }

    //================= 失物招领 ===================

    static String getQueryingLostUrl() {
        // Listing lost items goes through /common!queryLostList, while adding, removing, updating
        // and queryMyLostList use the /lost! segment.
        return getInterfaceBaseUrl() + "/common!queryLostList";
    }

    static String getAddingLostUrl() {
        return getInterfaceBaseUrl() + "/lost!addLost";
    }

    static String getDeletingLostUrl() {
        return getInterfaceBaseUrl() + "/lost!removeLost";
    }

    static String getModifyingLostUrl() {
        return getInterfaceBaseUrl() + "/lost!updateLost";
    }

    static String getPrivateLostUrl() {
        return getInterfaceBaseUrl() + "/lost!queryMyLostList";
    }


    //================== 数据字典
    static String getDictionaryDatabaseUrl() {
        // Dictionary lookup, also under /common!.
        return getInterfaceBaseUrl() + "/common!queryDict";
    }


    /** 查询入学任务 */
    static String getQueryingAdmissionMatters() {
        return getInterfaceBaseUrl() + "/task!queryStudentTaskList";
    }

    /** 查询指定入学任务详情 */
    static String getQueryingAdmissionDetails() {
        return getInterfaceBaseUrl() + "/task!getTaskInfo";
    }

    /** 确认入学任务 */
    static String getConfirmingAdmissionMatter() {
        return getInterfaceBaseUrl() + "/task!checkStudentTask";
    }
    /** 老师查询入学任务 */
    static String getTeacherAdmissionMatters() {
        // Same /task! segment as the three student task getters above, with queryTaskMapList as
        // its action.
        return getInterfaceBaseUrl() + "/task!queryTaskMapList";
    }


}
