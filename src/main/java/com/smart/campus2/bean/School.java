package com.smart.campus2.bean;

import java.io.Serializable;

public class School implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Read directly by the school list; 1 marks the user's current school.
	 */
	public int is_default;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
