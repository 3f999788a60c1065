/*
 * Serializable bean for one history entry: a label, an int amount, an int type, a time and a
 * month, all set and read through plain accessors.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class ItglIndent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String itgl_type;//操作
	/**
	 * Unlike the BigDecimal amount in AccountHistory, this amount is an int, so it holds only
	 * whole numbers and defaults to 0.
	 */
	private int chg;//数额
	private int fd_type;
	private String crt_tm;//时间
	private String month;//月份
	
	public String getItgl_type() {
		return itgl_type;
	}
	public void setItgl_type(String itgl_type) {
		this.itgl_type = itgl_type;
	}
	public int getChg() {
		return chg;
	}
	public void setChg(int chg) {
		this.chg = chg;
	}
	public int getFd_type() {
		return fd_type;
	}
	public void setFd_type(int fd_type) {
		this.fd_type = fd_type;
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
