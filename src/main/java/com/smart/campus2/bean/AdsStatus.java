/*
 * Serializable holder of a status, a time and a URL; it has only getters, so nothing shown here
 * sets them.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class AdsStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private int sta;
	private int time;
	private String url;

	public int getSta() {
		return sta;
	}

	public int getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
