/*
 * Serializable announcement carrying a title, a URL and an image, read through getters only.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Annoucement implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String url;
	private String img;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}
}
