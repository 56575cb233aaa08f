/*
 * System announcement response: an array of entries, each with title, content, an int type, extra
 * content and an add time as a long.
 */
package com.mellelia.ue.entity;

/**
 * 系统公告
 * 
 */
public class AnnouncementResult extends BaseResult {

	private static final long serialVersionUID = -5445437089913904332L;

	public Res[] res;

	public class Res {
		public String id;
		public String title;
		public String content;
		public int type;
		public String extcontent;
		public long addtime;
	}
}
