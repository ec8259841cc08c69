/*
 * One cover's image file path, title and subtitle, set once in the constructor and only read
 * afterwards.
 */
package com.cyrilia.ui.coverflow;

public class CoverFlowItem {

	private String imagePath;
	private String title;
	private String subtitle;

	public CoverFlowItem(String imagePath, String title, String subtitle) {
		this.imagePath = imagePath;
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
