/*
 * Serializable summary of a water order that UseWaterBiz parses from a JSON array with Gson,
 * reading getCodeHex and getR_amt from the first element to settle it.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class WaterOrderLight implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Gson fills fields by name, so these names must match the JSON keys; accessor names such as
     * getCodeHex play no part in parsing.
     */
    private String code;
    private String hex;
    private String statxt;
    private String crt_dt;
    private BigDecimal cnsm;
    private BigDecimal r_amt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeHex() {
        return hex;
    }

    public void setCodeHex(String hex) {
        this.hex = hex;
    }

    public String getStatxt() {
        return statxt;
    }

    public void setsSatxt(String statxt) {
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

    public BigDecimal getR_amt() {
        return r_amt;
    }

    public void setR_amt(BigDecimal r_amt) {
        this.r_amt = r_amt;
    }

}
