/*
 * Restaurant list response: an array of restaurants plus a top-level province string. Each entry
 * holds location ids, contact details, rating, price, hours, description and two coordinate pairs
 * stored as strings.
 */
package com.mellelia.ue.entity;

public class MapListResult extends BaseResult {

	private static final long serialVersionUID = -7311302196380620392L;

	public String province; // 返回在json中后面的值
	public Res[] res;

	public class Res {
		public String id;
		public String pic;
		public String name;
		public String provinceid;
		public String cityid;
		public int colnum; // 收藏数量
		public String shortname;
		public String tel;
		public int star; // 星级
		public String address;
		public String avgprice;
		public String openshop; // 营业时间
		public String lat;
		public String lon;
		public String provineName;
		public String shortinstruction; // 餐厅介绍
		public String restaurant_lat; // 餐厅经纬度
		public String restaurant_lon; // 餐厅经纬度
		public String authorname;
	}
}
