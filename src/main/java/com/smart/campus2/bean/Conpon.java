/*
 * Serializable coupon with id, name, type and start and end text; status is the one field with a
 * setter, so only it can change after creation.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Conpon implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int status;
	private int type;
	private String start;
	private String end;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}
}
