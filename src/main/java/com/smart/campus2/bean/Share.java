/*
 * Read-only serializable holder of one int, v, with no setter.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Share implements Serializable {

	private static final long serialVersionUID = 1L;
	private int v;

	public int getV() {
		return v;
	}
}
