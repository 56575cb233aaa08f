package com.mellelia.ue.entity;

// 晒圖列表
public class ShowListItemResult extends BaseResult {

	private static final long serialVersionUID = 1108102753870338887L;

	public Res[] res;
	/**
	 * Notices come in the same response as the posts, as a separate array.
	 */
	public Notice[] notice;

	public class Res {
		public String id; // 晒图id 相同的帖子id相同
		public int approve; // 是否是达人 1是 0不是
		public String headimg; // 头像image url
		public String nickname;
		public String introduction; // 介绍
		public String title;
		public String content;
		public String pic; // image url 多个url中间用 "," 分割
		public long addtime; // 添加时间
		public int recommend; // 是否已推荐 1已推荐 0未推荐
		public int collent; // 是否已收藏 1已收藏 0未收藏
		public String origin_id; // 来源id
		/**
		 * This is a string, so compare it with "0" or "1", not with ints.
		 */
		public String origin_type; // 来源类型id 0 主厨 1 问到
		public String origin_name; // 来源类型名称
		public int commentscount; // 评论数量
		public int prescount; // 点赞数量
		public int state;
		// state = 0；则直接显示json中的content
		// state = 1;则用户发帖被封，显示固定文字“内容被管理员删除”
		// state = 2；则此帖为举报帖，显示固定文字“查看该帖”，点击调转接口getreportshow
		public String uid;
		public Comment[] comments; // 3条评论内容
		/**
		 * Each element is itself JSON and must be parsed again before its id or headimg can be
		 * read.
		 */
		public String[] pres; // 点赞列表
		// pres获得的是一个String型集合，每个String都是一个json，每个json都是一个点赞对象的头像，id（用户id），vip，
		// (id:"1",approve:"1",headimg:"/1/1000.png")，点赞操作参数为本条帖子的id和点赞的用户id
		public String aid; // 活动id

		/**
		 * Each comment keeps its own state, apart from the post's.
		 */
		public class Comment {
			public String id;
			public String sid;
			public String uid;
			public String nickname;
			public String content;
			public long addtime;
			public int state;
		}
	}

	/**
	 * addtime and endtime are long values.
	 */
	public class Notice {
		public String id;
		public String text;
		public String url;
		public String share_img;
		public String notice_img;
		public int state;
		public long addtime;
		public long endtime;
	}
}
