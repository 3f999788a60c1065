/*
 * Holds one account history entry as plain serializable fields with get/set pairs; it does no
 * calculation or checking, so whatever values are set are returned unchanged.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class AccountHistory implements Serializable{
	/**
	 * Fixed at 1 so that instances serialized earlier stay readable; changing it makes those fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The three amounts are set separately, and no relation among them is checked.
	 */
	private BigDecimal chg;
	private BigDecimal aft ;
	private BigDecimal bf ;
	private int fd_type;
	private String act_type;
	private String crt_tm;
	private String month;
	
	public BigDecimal getChg() {
		return chg;
	}
	public void setChg(BigDecimal chg) {
		this.chg = chg;
	}
	public BigDecimal getAft() {
		return aft;
	}
	public void setAft(BigDecimal aft) {
		this.aft = aft;
	}
	public BigDecimal getBf() {
		return bf;
	}
	public void setBf(BigDecimal bf) {
		this.bf = bf;
	}
	public int getFd_type() {
		return fd_type;
	}
	public void setFd_type(int fd_type) {
		this.fd_type = fd_type;
	}
	public String getAct_type() {
		return act_type;
	}
	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}
	public String getCrt_tm() {
		return crt_tm;
	}
	public void setCrt_tm(String crt_tm) {
		this.crt_tm = crt_tm;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}

}
