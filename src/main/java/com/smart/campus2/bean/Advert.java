/*
 * Serializable advert entry with an id, type, image, integral value and display string, all read
 * through getters only.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Advert implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private int type;
	private String img;
	private int integral;
	private String showstr;

	/**
	 * Kept because declaring the type constructor removes Java's implicit no-argument one.
	 */
	public Advert() {
	}

	/**
	 * A header-only advert that carries just the type of its section.
	 */
	public Advert(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getImg() {
		return img;
	}

	public int getIntegral() {
		return integral;
	}

	public String getShowstr() {
		return showstr;
	}
}
