/*
 * Read-only serializable price row: int id, tag and desc strings, and pay as a BigDecimal so
 * decimal amounts keep exact precision.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class WasherPrice implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String tag;
	private BigDecimal pay;
	private String desc;

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public BigDecimal getPay() {
		return pay;
	}

	public String getDesc() {
		return desc;
	}
}
