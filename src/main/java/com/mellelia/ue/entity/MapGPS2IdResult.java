/*
 * A single Res giving the id and name that a location resolved to.
 */
package com.mellelia.ue.entity;

public class MapGPS2IdResult extends BaseResult {

	private static final long serialVersionUID = -4529128395327343938L;

	public Res res;

	public class Res {
		public String id; // 如果id为null或者空表明没有获取到城市，定位在国外
		public String name;
	}
}
