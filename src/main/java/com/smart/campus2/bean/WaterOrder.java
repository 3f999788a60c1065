/*
 * Serializable record of one water order holding three BigDecimal amounts (bal, cnsm, pre) and
 * three strings (code, crt_dt, statxt), each behind a plain getter and setter with no checks.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class WaterOrder implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * BigDecimal keeps amounts exact; each is null until its setter runs.
     */
    private BigDecimal bal;
    private BigDecimal cnsm;
    private BigDecimal pre;
    private String code;
    private String crt_dt;
    private String statxt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatxt() {
        return statxt;
    }

    /**
     * The status text is written through setsSatxt and read through getStatxt.
     */
    public void setsSatxt(String statxt) {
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

}
