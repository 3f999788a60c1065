/*
 * Read-only serializable row of the strings id, itns, sts and tm plus the int st; nothing in the
 * class assigns them.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class RepairState implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String itns;
	private int st;
	private String sts;
	private String tm;

	public String getId() {
		return id;
	}

	public String getItns() {
		return itns;
	}

	public int getSt() {
		return st;
	}

	public String getSts() {
		return sts;
	}

	public String getTm() {
		return tm;
	}
}
