/*
 * A Topic given its own type for the about-me list, with no fields of its own; AboutMeTopicList
 * holds these items for queryAboutMeTopic.
 */
package com.belnemex.hnzyydx.common.http.data;

/**
 * 与我相关的话题
 */
public class InvolvedTopic extends Topic {

    private static final long serialVersionUID = 1L;

    public static class AboutMeTopicListData extends JsonData<AboutMeTopicList> {
    }

    public static class AboutMeTopicList extends JsonDataList<InvolvedTopic> {
    }
}
