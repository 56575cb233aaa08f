/*
 * Praise list for one post: an array of entries that ShowPraiseAdapter binds, reading nickname,
 * approve, headimg and time.
 */
package com.mellelia.ue.entity;

// 晒图-点赞-列表
public class ShowPraiseResult extends BaseResult {

	private static final long serialVersionUID = -947292938686468862L;

	public Res[] res;

	public class Res {
		public String id; // 点赞 id
		public String sid; // 帖子id
		public int approve; // 点赞人是否是达人
		public String headimg; // 头像
		public String nickname;
		public String uid;
		public String introduction; // 介绍
		/**
		 * ShowPraiseAdapter passes this to TimeUtil.dateDiff to build the row's time text.
		 */
		public long time; // 点赞时间
	}
}
