/*
 * Detail of one recipe as a single Res: title, pictures, preparation and cooking times, serving
 * count, ingredients, three keyword groups and counters.
 */
package com.mellelia.ue.entity;

public class DetailMasterMenuResult extends BaseResult {
	private static final long serialVersionUID = 6502703867805343266L;

	public Res res;

	public class Res {
		public String id;
		public String title;
		public long releasedate;
		public int status; // 状态:1:正常 4：转码中
		public String pic;
		/**
		 * video appears only in this detail form; every other field matches MasterMenuResult.Res
		 * one for one.
		 */
		public String video;
		public String mainpic;
		public String maketime;
		public String pretime;
		public int people;
		public String materal;
		public String kname; // 栏目名称
		public String short_content;
		public String keyword_main;
		public String keyword_flavour;
		public String keyword_other;
		public String authorname; // 作者
		public int typeid; // 类型
		public int has_video;
		public int wiki_count;
		public int functionid;
		public int colnum;
		public String keywords; // 标签
	}
}
