/*
 * Serializable bean for a single record's detail view: a status, timestamps kept as strings and
 * several BigDecimal amounts, each stored and returned as set with no arithmetic between them.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class IndentDetails implements Serializable{
    private static final long serialVersionUID = 1L;

    private String code;  //流水号
    private String statxt;//状态
    private String crt_dt;//操作时间（创建时间）
    /**
     * Per the field comment, its meaning changes when a coupon is used, but the class stores it
     * the same way in either case, so readers must interpret it themselves.
     */
    private BigDecimal pre;   //预付款（=使用优惠券时代表优惠金额）
    private String pre_at;//预付款发放时间
    private BigDecimal bal;//余额退款金额
    private BigDecimal cnsm;//订单消费金额
    /**
     * use_c is a primitive int that defaults to 0 when not set.
     */
    private int use_c;
    private BigDecimal c_amt;
    /**
     * sum_amt is stored, not computed, so it keeps whatever value the source set even if cnsm,
     * c_amt or c_dedu change afterwards.
     */
    private BigDecimal sum_amt;
    private BigDecimal c_dedu;
    private String checkout_at;
    private String rnm;
    
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getStatxt() {
        return statxt;
    }
    public void setStatxt(String statxt) {
        this.statxt = statxt;
    }
    public String getCrt_dt() {
        return crt_dt;
    }
    public void setCrt_dt(String crt_dt) {
        this.crt_dt = crt_dt;
    }
    public BigDecimal getPre() {
        return pre;
    }
    public void setPre(BigDecimal pre) {
        this.pre = pre;
    }
    public String getPre_at() {
        return pre_at;
    }
    public void setPre_at(String pre_at) {
        this.pre_at = pre_at;
    }
    public BigDecimal getBal() {
        return bal;
    }
    public void setBal(BigDecimal bal) {
        this.bal = bal;
    }
    public BigDecimal getCnsm() {
        return cnsm;
    }
    public void setCnsm(BigDecimal cnsm) {
        this.cnsm = cnsm;
    }
	public int getUse_c() {
		return use_c;
	}
	public void setUse_c(int use_c) {
		this.use_c = use_c;
	}
	public BigDecimal getC_amt() {
		return c_amt;
	}
	public void setC_amt(BigDecimal c_amt) {
		this.c_amt = c_amt;
	}
	public BigDecimal getSum_amt() {
		return sum_amt;
	}
	public void setSum_amt(BigDecimal sum_amt) {
		this.sum_amt = sum_amt;
	}
	public BigDecimal getC_dedu() {
		return c_dedu;
	}
	public void setC_dedu(BigDecimal c_dedu) {
		this.c_dedu = c_dedu;
	}
	public String getCheckout_at() {
		return checkout_at;
	}
	public void setCheckout_at(String checkout_at) {
		this.checkout_at = checkout_at;
	}
	/**
	 * These accessors are spelled getrnm/setrnm in lower case, unlike Indent's getRnm/setRnm, so
	 * code that moves between the two classes must use the matching spelling.
	 */
	public String getrnm() {
		return rnm;
	}
	public void setrnm(String rnm) {
		this.rnm = rnm;
	}
}
