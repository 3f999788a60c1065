/*
 * Bean holding three int counters and a URL string; the counters default to 0 when unset.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class IntegralDetail implements Serializable{

	private static final long serialVersionUID = 1L;

	private int tInt,sInt,cInt;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The accessors keep the field's lower-case first letter, as in gettInt, rather than getTInt.
	 */
	public int gettInt() {
		return tInt;
	}

	public void settInt(int tInt) {
		this.tInt = tInt;
	}

	public int getsInt() {
		return sInt;
	}

	public void setsInt(int sInt) {
		this.sInt = sInt;
	}

	public int getcInt() {
		return cInt;
	}

	public void setcInt(int cInt) {
		this.cInt = cInt;
	}
	
}
