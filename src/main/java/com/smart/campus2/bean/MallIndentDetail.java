/*
 * Serializable bean for one order's detail: quantity, unit price, an int points value, a shipping
 * flag and a list of image paths, alongside the same serial number, date and status text as
 * MallIndent.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class MallIndentDetail implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private String code;//流水号
    private String crt_dt;//订单日期
    private String statxt;//订单状态
    private String pnm;//商品名称
    /**
     * No total is stored; a caller who needs one multiplies price by amt, for example 2 × 9.50 =
     * 19.00 using price.multiply(BigDecimal.valueOf(amt)).
     */
    private int amt;//数量
    private BigDecimal price;//单价
    private int itgl;//可兑换积分
    /**
     * Defaults to 0, the unshipped value in its comment, when it is never set.
     */
    private int sta;//0：未发货，1：已发货
    /**
     * Stored and returned by reference; null until set.
     */
    private List<String> imgs;//商品图片
    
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
    public String getPnm() {
        return pnm;
    }
    public void setPnm(String pnm) {
        this.pnm = pnm;
    }
    public int getAmt() {
        return amt;
    }
    public void setAmt(int amt) {
        this.amt = amt;
    }
    public BigDecimal getPrice() {
        return price;
    }
    public void setPrice(BigDecimal price) {
        this.price = price;
    }
    public int getItgl() {
        return itgl;
    }
    public void setItgl(int itgl) {
        this.itgl = itgl;
    }
    public int getSta() {
        return sta;
    }
    public void setSta(int sta) {
        this.sta = sta;
    }
    public List<String> getImgs() {
        return imgs;
    }
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
