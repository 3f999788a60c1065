/*
 * Read-only serializable holder of id, nm and cur; only deserialization or reflection can fill
 * these private fields.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Department implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String nm;
	private int cur;

	public String getId() {
		return id;
	}

	public String getNm() {
		return nm;
	}

	public int getCur() {
		return cur;
	}
}
