/*
 * Setting response whose single Res reports the state of one switch.
 */
package com.mellelia.ue.entity;

public class SettingResult extends BaseResult {
	private static final long serialVersionUID = -5045788219516677957L;

	public Res res;

	public class Res {
		public int state; // 开关状态：0 1
	}
}
