/*
 * Read-only serializable room entry with id, name and band strings and the int curt, filled by
 * deserialization since no setter exists.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Room implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String band;
	private int curt;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBand() {
		return band;
	}

	public int getCurt() {
		return curt;
	}
}
