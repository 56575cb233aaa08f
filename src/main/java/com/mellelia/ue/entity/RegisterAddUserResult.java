/*
 * Result of adding a user: a single Res with uid and uuid strings.
 */
package com.mellelia.ue.entity;

public class RegisterAddUserResult extends BaseResult {

	private static final long serialVersionUID = -4461550095617199160L;
	
	public Res res;
	
	public class Res {
		public String uid;
		public String uuid;
	}
}
