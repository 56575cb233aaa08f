/*
 * Detail of one restaurant as a single Res: names, address, phone, star rating, average price,
 * opening hours, pictures and two coordinate pairs.
 */
package com.mellelia.ue.entity;

public class DetailMapResult extends BaseResult {

	private static final long serialVersionUID = -6441133035032655203L;
	/**
	 * lat/lon and restaurant_lat/restaurant_lon are separate coordinate pairs, all kept as
	 * strings, so callers must parse them before doing any math.
	 */
	public Res res;

	public class Res {
		public String id;
		public String name;
		public String provinceid;
		public String cityid;
		public String address;
		public String tel;
		public String pic;
		public String authorname;
		public String shortname;
		public String lat;
		public String lon;
		public int star;
		public String restaurant_lat; // 餐厅经纬度
		public String restaurant_lon; // 餐厅经纬度
		public String avgprice;
		public String openshop;
		public String mainpic;
		public String shortinstruction;
		public String background_img_count;
	}
}
