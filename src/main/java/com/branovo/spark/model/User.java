/*
 * Serializable profile of a user: identity, thread and media counters, privacy and push settings,
 * and unread reminder counts held in the inner Remind class.
 */
package com.branovo.spark.model;

import java.io.Serializable;

/**
 * user
 *
 */
public class User implements Serializable {
	public static final int HAS_FOLLOW_TYPE = 1; // 已关注
	public static final int EACH_FOLLOW_TYPE = 2; // 互相关注
	public static final int UN_FOLLOW_TYPE = 0; // 未关注
	public static final String USER_ID_KEY = "id";
	public static final String USER_NICKNAME_KEY = "name";
	public static final String USER_LOGO_KEY = "logo";
	public String city;
	public int includedthreadcount; //收录帖子
	public int recommendthreadcount; //推荐帖子
	public int essencethreadcount; //精华帖子
	public int ordinarythreadcount; //普通帖子
	public int videocount;
	public int photocount;
	public String birthday = "";
	public String province;
	public int grade;
	public PushModel push;
	public ImageModel image;
	public int isadministrator;
	public Remind remind;
	/**
	 * Defaults to -1, so a User built without data carries no real id.
	 */
	public int id = -1;
	public int isfollow = 0;  //0:未关注; 1:已关注; 2:互相关注
	public int ismy = 0;
	public String time = "";
	public String signature;
	public int sex = 1;
	public String name = "";
	public String nickname = "";
	/**
	 * Follow, fans and thread totals are strings here, unlike the int thread counters above.
	 */
	public String followcount = "";
	public String fanscount = "";
	public String threadcount = "";
	public int isbirthdayprivacy = 0;

	/**
	 * Non-static inner class, so each Remind needs an enclosing User instance.
	 */
	public class Remind implements Serializable {
		public int system;
		public int praise;
		public int received;
		public int comment;
		public int fins;
	}
}
