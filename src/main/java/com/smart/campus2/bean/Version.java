/*
 * Read-only serializable version record: int nb, boolean force, des and url; force is read through
 * isForce, the boolean getter convention.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	private int nb;
	private boolean force;
	private String des;
	private String url;

	public int getNb() {
		return nb;
	}

	public boolean isForce() {
		return force;
	}

	public String getDes() {
		return des;
	}

	public String getUrl() {
		return url;
	}
}
