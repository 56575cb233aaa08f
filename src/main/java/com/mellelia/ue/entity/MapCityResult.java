/*
 * Province list in which each entry also has a choice flag that starts false and changes only
 * through setChoice.
 */
package com.mellelia.ue.entity;

public class MapCityResult extends BaseResult {

	private static final long serialVersionUID = -7162009327173956454L;

	public Res[] res;

	public class Res {
		public String id;
		public String province;

		public boolean choice = false;

		public void setChoice(boolean isChoice) {
			this.choice = isChoice;
		}

		public boolean isChoice() {
			return choice;
		}
	}
}
