/*
 * Read-only serializable repair record: strings m, cntct, rname, itns, pb and sts, an image array,
 * the int st and three more ints zyjn, fwtd and wxsd.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class RepairDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String m;
	private String cntct;
	private String rname;
	private String itns;
	private String pb;
	private String[] imgs;
	private int st;
	private String sts;
	private int zyjn;
	private int fwtd;
	private int wxsd;

	public String getM() {
		return m;
	}

	public String getCntct() {
		return cntct;
	}

	public String getRname() {
		return rname;
	}

	public String getItns() {
		return itns;
	}

	public String getPb() {
		return pb;
	}

	/**
	 * Returns the stored array, so a caller's edits change this object too.
	 */
	public String[] getImgs() {
		return imgs;
	}

	public int getSt() {
		return st;
	}

	public String getSts() {
		return sts;
	}

	public int getZyjn() {
		return zyjn;
	}

	public int getFwtd() {
		return fwtd;
	}

	public int getWxsd() {
		return wxsd;
	}
}
