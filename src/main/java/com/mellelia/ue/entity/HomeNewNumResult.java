/*
 * Newest ids per column, held as an array of cid and maxsid, plus a top-level sysnotifymaxsid
 * string.
 */
package com.mellelia.ue.entity;

public class HomeNewNumResult extends BaseResult {

	private static final long serialVersionUID = 1488987613134309039L;

	public Res[] res;
	public String sysnotifymaxsid;

	public class Res {
		public int cid;
		public String maxsid;
		public int has_video;
		public String pic;
	}
}
