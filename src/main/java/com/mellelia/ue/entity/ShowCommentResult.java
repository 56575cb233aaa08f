package com.mellelia.ue.entity;

// 评论列表
public class ShowCommentResult extends BaseResult {

	private static final long serialVersionUID = 8774414076965107066L;

	/**
	 * maxaddtime is a long and sits beside res and total at the top level.
	 */
	public long maxaddtime;
	public Res[] res;
	public int total;

	public class Res {
		public String id;
		public int approve; // 是否是达人 1是 0不是
		public String headimg; // 头像image url
		public String nickname;
		public String uid;
		public String introduction; // 介绍
		public String content;
		public String pic;
		public String sid;
		public int state;
		// state = 0；则直接显示json中的content
		// state = 1;则此用户评论被封，显示固定文字“评论被管理员删除”
		// state = 2；则此评论为举报评论，显示固定文字“查看该评论”，点击调转接口getreportcomment
		public long addtime;
		
		/**
		 * Every entry starts as 1, a normal comment row, until set to 0.
		 */
		public int flag = 1;  //  0 表示显示advert       1  表示显示正常的评论项
		
		
	}
}
