/*
 * Registration response whose single Res carries the m_code string.
 */
package com.mellelia.ue.entity;

public class RegisterResult extends BaseResult {

	private static final long serialVersionUID = -8430700620571796603L;

	public Res res;

	public class Res {
		public String m_code; // 验证码
	}
}
