/*
 * The three kinds of recipient that sendShareTopic can target.
 */
package com.belnemex.hnzyydx.common.http.data;

/**
 * 分享话题的对象
 */
public enum ContactType {
    Group, Organization, Personal
}
