/*
 * Read-only serializable wrapper of one int, sta, with no setter.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class DrawAdIntegral implements Serializable {

	private static final long serialVersionUID = 1L;
	private int sta;

	public int getSta() {
		return sta;
	}
}
