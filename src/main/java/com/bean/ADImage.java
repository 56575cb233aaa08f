package com.bean;

/**
 * The splash ad of openscreen/getStartUpImg: pic is an image or .mp4 URL; field1 the skip button's position; field3 and
 * field4 a banner's URL and time; sid, cid, pic_url and pType go back to JS when the ad is clicked.
 */
public class ADImage {
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res {
		private String pic, field1, field3, field4, sid, cid, pic_url, pType;

		public String getPic() {
			return pic;
		}

		public String getField1() {
			return field1;
		}

		public String getField3() {
			return field3;
		}

		public String getField4() {
			return field4;
		}

		public String getSid() {
			return sid;
		}

		public String getCid() {
			return cid;
		}

		public String getPic_url() {
			return pic_url;
		}

		public String getPType() {
			return pType;
		}
	}
}
