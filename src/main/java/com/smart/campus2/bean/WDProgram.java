/*
 * Serializable holder pairing an int number with a URL string, read and written through
 * setNO/getNO and setURL/getURL.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class WDProgram implements Serializable {
	private static final long serialVersionUID = 1L;
	private int no;
	private String url;

	public void setNO(int no) {
		this.no = no;
	}

	public int getNO() {
		return this.no;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return this.url;
	}
}
