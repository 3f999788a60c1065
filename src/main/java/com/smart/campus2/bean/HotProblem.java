/*
 * Read-only serializable pair of tt and url strings; no code here assigns them.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class HotProblem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tt;
	private String url;

	public String getTt() {
		return tt;
	}

	public String getUrl() {
		return url;
	}
}
