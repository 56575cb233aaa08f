/*
 * Response carrying one sid string in res.
 */
package com.mellelia.ue.entity;

public class ShowReleaseResult extends BaseResult {

	private static final long serialVersionUID = 502821553482981863L;

	public Res res;

	public class Res {
		public String sid;
	}
}
