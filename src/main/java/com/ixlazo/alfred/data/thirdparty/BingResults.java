/*
 * Describes one image result by its links, pixel size, file size and content type.
 */
package com.ixlazo.alfred.data.thirdparty;

	public class BingResults {
		public String Title;
		public String MediaUrl;
		public String Url;
		public String DisplayUrl;
		public int Width;
		public int Height;
		public int FileSize;
		public String ContentType;
		/**
		 * A thumbnail is described by this same type, so toString prints it nested, or as null
		 * when unset.
		 */
		public BingResults Thumbnail;
		@Override
		public String toString() {
			return "BingResults [Title=" + Title + ", MediaUrl=" + MediaUrl
					+ ", Url=" + Url + ", DisplayUrl=" + DisplayUrl + ", Width="
					+ Width + ", Height=" + Height + ", FileSize=" + FileSize
					+ ", ContentType=" + ContentType + ", Thumbnail="
					+ Thumbnail + "]";
		}
	}
