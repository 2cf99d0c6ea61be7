package com.zaldatro;

import android.graphics.Bitmap;

/**
 * One advertisement of a category list; its picture is null until it has been downloaded.
 */
public class Advertisement {

	private String advTitle;
	private String advDesc;
	private String advImageUrl;
	private String advPostedDate;
	private Bitmap pic;

	/**
	 * pic may be null here; setPic fills it in once the download has finished.
	 */
	public Advertisement(String advTitle, String advDesc, String advImageUrl,
			String advPostedDate, Bitmap pic) {
		this.advTitle = advTitle;
		this.advDesc = advDesc;
		this.advImageUrl = advImageUrl;
		this.advPostedDate = advPostedDate;
		this.pic = pic;
	}

	public String get_advTitle() {
		return advTitle;
	}

	public String get_advDesc() {
		return advDesc;
	}

	public String getAdvImageUrl() {
		return advImageUrl;
	}

	public Bitmap getPic() {
		return pic;
	}

	public void setPic(Bitmap pic) {
		this.pic = pic;
	}
}
