/*
 * User profile as a single Res: name, avatar url, and credit and level as strings, plus an unread
 * notice count and approve.
 */
package com.mellelia.ue.entity;

public class UserinfoResult extends BaseResult {

	private static final long serialVersionUID = 6281674048922926616L;
	
	public Res res;
	
	public class Res {
		public String uname; // 用户名
		
		public String img_url; // 用户头像
		public String credit; // 积分数值
		public String lv; // 用户等級
		public String introduction; // 介绍
		public int notifynum; // 未读系统消息
		public int approve; // 扩展信息
	}
}
