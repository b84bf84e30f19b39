/*
 * Holds the integer codes for friend-module message types, the string keys for message categories,
 * and arrays that group the codes into system, stranger, activity and feedback sets. The static
 * getters return those group arrays so callers can test a code against a category.
 */
package com.uc108.mobile.gamecenter.friendmodule.constants;

public class MsgConstants {
	

	// 系统消息
	private static final int[] SYSTEM_MSG_TYPES = new int[] {MsgConstants.MESSAGE_TYPE_AVATAR_FAIL, MsgConstants.MESSAGE_TYPE_LOGIN_GIVE_FLOWER,
			MsgConstants.MESSAGE_TYPE_PAY_SUCCESSED, MsgConstants.MESSAGE_TYPE_IDENTIFY,
			MsgConstants.MESSAGE_TYPE_HAPPYCOIN_CHONGZHI_SUCCESSED, MsgConstants.MESSAGE_TYPE_NOTIFY};
	// 陌生人消息
	private static final int[] STRANGER_MSG_TYPES = new int[] {MsgConstants.MESSAGE_TYPE_STRANGER};
	// 活动消息
	private static final int [] HUODONG_MSG_TYPES = new int[] {MsgConstants.MESSAGE_TYPE_GET_AWARD};
	// 反馈
	private final static int[] FEEDBACK_MSG_TYPES = new int[] {MsgConstants.MESSAGE_TYPE_FEEDBACK};
	/**
	 * Category names as plain strings.
	 */
	public static final String STRANGER = "stranger";
	public static final String HUODONG = "huodong";
	public static final String FEEDBACK = "feedback";
	public static final String ADMIN = "admin";
	
	// 系统消息 -----------------
	// 头像链接失效，重新上传通知
	public static final int MESSAGE_TYPE_AVATAR_FAIL = 1;
	/**
	 * Not part of any group array.
	 */
	public static final int MESSAGE_TYPE_ARE_FRIEND = 100;
	// 有朋友给你送花的消息类型
	public static final int MESSAGE_TYPE_LOGIN_GIVE_FLOWER = 1003;

	// 成功购买游戏道具
	public static final int MESSAGE_TYPE_PAY_SUCCESSED = 1007;
	// 游戏认证信息返回
	public static final int MESSAGE_TYPE_IDENTIFY = 1008;
	// 快乐币充值成功
	public static final int MESSAGE_TYPE_HAPPYCOIN_CHONGZHI_SUCCESSED = 1009;
	// 通知
	public static final int MESSAGE_TYPE_NOTIFY = 1101;
	// 反馈消息
	public static final int MESSAGE_TYPE_FEEDBACK = 1102;


	// 陌生人信息 -----------------
	// 赠送礼物的消息
	public static final int MESSAGE_TYPE_GIVE_FLOWER = 1002;
	// 陌生人消息
	public static final int MESSAGE_TYPE_STRANGER = 1004;
	// 免费获得快乐币
	public static final int MESSAGE_TYPE_GET_AWARD = 1005;

	// 你好友在线赠送礼物
	public static final int MESSAGE_TYPE_GETFLOWER_FRIEND = 1006;


	/**
	 * Key name under which a message's type id is stored.
	 */
	public static final String TYPE_ID = "TypeId";
	/**
	 * Same value as MESSAGE_TYPE_GIVE_FLOWER.
	 */
	public static final int STRANGER_MSG_TYPE_FLOWER= 1002;

	/**
	 * The group arrays refer to constants declared after them, but those are compile-time
	 * constants, so the arrays hold the real codes. Each getter returns the shared array itself,
	 * so a caller that writes into it changes it for every later caller.
	 */
	public static int[] getHuodongMsgTypes() {
		return HUODONG_MSG_TYPES;
	}
	public static int[] getSystemMsgTypes() {
		return SYSTEM_MSG_TYPES;
	}

	public static int[] getStrangerMsgTypes() {
		return STRANGER_MSG_TYPES;
	}

	public static int[] getFeedbackMsgTypes() {
		return FEEDBACK_MSG_TYPES;
	}

}
