/*
 * Serializable bean for one row of an order list: serial number, date, status text, product name,
 * amount text, an int status and a p_url string, each kept exactly as set.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

/**
 * 商城订单对象
 */
public class MallIndent implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String code;//流水号
    private String crt_dt;     //订单日期
    private String statxt;    //订单状态
    private String month;
    private String pnm;       //商品名称
    /**
     * The amount is a String, not a number, so it can hold text in place of a figure, as its
     * comment describes; callers can't do arithmetic on it without parsing it first.
     */
    private String amttxt;//订单金额（如果已退款显示已退款）
    /**
     * sta and statxt are set independently, and nothing keeps the int and the text in step.
     */
    private int sta;
    private String p_url;

	public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getCrt_dt() {
        return crt_dt;
    }
    public void setCrt_dt(String crt_dt) {
        this.crt_dt = crt_dt;
    }
    public String getStatxt() {
        return statxt;
    }
    public void setStatxt(String statxt) {
        this.statxt = statxt;
    }
    public String getMonth() {
        return month;
    }
    public void setMonth(String month) {
        this.month = month;
    }
    public String getPnm() {
        return pnm;
    }
    public void setPnm(String pnm) {
        this.pnm = pnm;
    }
    public String getAmttxt() {
        return amttxt;
    }
    public void setAmttxt(String amttxt) {
        this.amttxt = amttxt;
    }
    public int getSta() {
        return sta;
    }
    public void setSta(int sta) {
        this.sta = sta;
    }
	public String getP_url() {
		return p_url;
	}
	public void setP_url(String p_url) {
		this.p_url = p_url;
	}
    
}
