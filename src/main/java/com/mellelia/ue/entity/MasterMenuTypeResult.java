/*
 * Food category list in which each entry carries an isChoic flag beside its id and name. The flag
 * is false by default and changes only through setChoic.
 */
package com.mellelia.ue.entity;

// 美食分类
public class MasterMenuTypeResult extends BaseResult {

	private static final long serialVersionUID = -3015301882182061342L;

	public Res[] res;

	public class Res {
		public String id; // id
		public String name; // 分类名称
		
		/**
		 * The field and its getter share the name isChoic, which Java allows because fields and
		 * methods are kept in separate namespaces.
		 */
		public boolean isChoic = false;

		public boolean isChoic() {
			return isChoic;
		}

		public void setChoic(boolean isChoic) {
			this.isChoic = isChoic;
		}
	}
}
