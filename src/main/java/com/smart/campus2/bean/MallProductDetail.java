/*
 * Read-only serializable product detail: nm, desc, an image array imgs, a BigDecimal amt and the
 * ints itgl, ex_bal and ex_itgl.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MallProductDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nm;
	private String desc;
	private String[] imgs;
	private BigDecimal amt;
	private int itgl;
	private int ex_bal;
	private int ex_itgl;

	public String getNm() {
		return nm;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns the stored array itself, so a caller's changes show in this object.
	 */
	public String[] getImgs() {
		return imgs;
	}

	public BigDecimal getAmt() {
		return amt;
	}

	public int getItgl() {
		return itgl;
	}

	public int getEx_bal() {
		return ex_bal;
	}

	public int getEx_itgl() {
		return ex_itgl;
	}
}
