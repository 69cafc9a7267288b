/*
 * Gson model of a push payload; the JSON key taskName fills matterName.
 */
package com.belnemex.hnzyydx.yx.pushService;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 推送消息类
 */
public class PushMessage {
	
	@Expose
	public String id;

	/** 推送信息体 */
	@Expose
	public String alert;

	/** 事项名称 */
	@Expose
	@SerializedName("taskName")
	public String matterName;

	/** 动作 */
	@Expose
	public String action;
}
