/*
 * Hot words in three groups: res holds con, shop and menu, and each group is a catalog name with
 * an array of Name entries.
 */
package com.mellelia.ue.entity;

/**
 * 热词
 * 
 */
public class SearchHotWordResult extends BaseResult {

	private static final long serialVersionUID = -2421050927476038111L;

	public Res res;

	public class Res {
		/**
		 * Each group starts null, so readers must check it before reaching catalog or names.
		 */
		public Content con = null;
		public Content shop = null;
		public Content menu = null;

		public class Content {
			public String catalog;
			public Name[] names;

			public class Name {
				public String name;
			}
		}
	}
}
