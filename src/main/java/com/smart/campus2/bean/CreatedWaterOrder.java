/*
 * Carries one string, two BigDecimal amounts and an int flag as a serializable bean, each returned
 * exactly as set.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class CreatedWaterOrder implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String hex;
	private BigDecimal c_amt;
	private BigDecimal amt;
	private int use_c;
	/**
	 * Accessor names differ from field names: hex is exposed as codeHex and use_c as isUseCoupon,
	 * so a tool that binds by field sees different keys from one that binds by getter.
	 */
	public String getCodeHex() {
		return hex;
	}
	public void setCodeHex(String hex) {
		this.hex = hex;
	}
	public int getIsUseCoupon() {
		return use_c;
	}
	public void setIsUseCoupon(int use_c) {
		this.use_c = use_c;
	}
	public BigDecimal getC_amt() {
		return c_amt;
	}
	public void setC_amt(BigDecimal c_amt) {
		this.c_amt = c_amt;
	}
	public BigDecimal getAmt() {
		return amt;
	}
	public void setAmt(BigDecimal amt) {
		this.amt = amt;
	}
	

}
