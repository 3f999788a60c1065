/*
 * Read-only serializable product entry: id, nm and url strings, amt_txt and itgl_txt held as text
 * rather than numbers, and the ints ex_bal and ex_itgl that MallProductDetail also carries.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class SalesProduct implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String nm;
	private String url;
	private String amt_txt;
	private String itgl_txt;
	private int ex_bal;
	private int ex_itgl;

	public String getId() {
		return id;
	}

	public String getNm() {
		return nm;
	}

	public String getUrl() {
		return url;
	}

	public String getAmt_txt() {
		return amt_txt;
	}

	public String getItgl_txt() {
		return itgl_txt;
	}

	public int getEx_bal() {
		return ex_bal;
	}

	public int getEx_itgl() {
		return ex_itgl;
	}
}
