/*
 * Holds one record's serial number, status text, amount, times and a few int and string extras as
 * a serializable bean; each getter returns exactly what its setter stored, with nothing derived
 * between fields.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class Indent implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String code;      //流水号
    private String statxt;    //状态
    /**
     * month and crt_dt are separate strings and neither is derived from the other, so a caller
     * must set both to keep them consistent.
     */
    private String month;
    private String hex;
    /**
     * BigDecimal keeps the amount exact in decimal, unlike double, and it is null until set.
     */
    private BigDecimal cnsm;  //消费金额
    private String crt_dt;//操作时间
    private String desc;//描述
    /**
     * tp and show_sta are primitives, so an unset instance reports 0, and a missing value can't be
     * told apart from an explicit 0.
     */
    private int tp;
    private String rnm;
    private int show_sta;
    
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
    public BigDecimal getCnsm() {
        return cnsm;
    }
    public void setCnsm(BigDecimal cnsm) {
        this.cnsm = cnsm;
    }
    public String getHex() {
        return hex;
    }
    public void setHex(String hex) {
        this.hex = hex;
    }
    public String getMonth() {
        return month;
    }
    public void setMonth(String month) {
        this.month = month;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
	public int getTp() {
		return tp;
	}
	public void setTp(int tp) {
		this.tp = tp;
	}
	public String getRnm() {
		return rnm;
	}
	public void setRnm(String rnm) {
		this.rnm = rnm;
	}
	public int getShow_sta() {
		return show_sta;
	}
	public void setShow_sta(int show_sta) {
		this.show_sta = show_sta;
	}
}
