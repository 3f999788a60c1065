/*
 * Serializable bean that carries one user's profile and account summary: name, student number,
 * school, building, floor and room identifiers with their display names, balance, deposit, avatar
 * URL, share and promotion texts, and several int status counters. It holds no logic; every field
 * is a plain slot written and read through a setter/getter pair, and nothing checks or converts
 * values. Several accessor names differ from their fields, such as getName for m, getServiceTel
 * for tel, getTamt for t_amt and getshareTxt for share_txt, so code that finds properties by
 * accessor name sees different names than code that reads fields directly.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserInfo implements Serializable {

    /**
     * Fixed at 1 so Java serialization treats saved instances as matching this class; changing it
     * makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Backs getName and setName; there is no getM or setM.
     */
    private String m;//姓名
    private String sno;//学号
    private String tel;//联系方式
    private String sid;//学校ID
    private String snm;//学校名字
    private String bid;//楼栋ID
    private String bnm;//楼栋名字
    private String fid;//楼层ID
    private String fnm;//楼层名字
    private String rid;//宿舍房间ID
    private String rnm;//宿舍名字
    private String sex;//性别
    /**
     * Balance as BigDecimal so money keeps exact decimal digits; null until setBal is called.
     */
    private BigDecimal bal;//余额
    private String dep;//系
    private String ava_url;//头像地址
    /**
     * id_no has no comment here; it is read and written only through getId_no and setId_no, with
     * no format checks.
     */
    private String id_no;
    private String nm;//昵称
    private String m_s;//广告话术
    /**
     * This and the three ints below default to 0 until set, so an object never filled reads as
     * zero for each; what nonzero values mean is up to whoever fills them.
     */
    private int has_msg;//是否存在新消息
    private int has_unget_coupon;//是否存在未领取优惠券
    private int has_unchk_rsd_order;//是否存在未退宿订单
    private int useable_cpn_ct;//可用优惠券个数
    private BigDecimal deposit_amt;//押金金额
    private int en_mall;//是否启用商城
    private String share_url;//分享链接
    private String cir;//圈子
    private String wdsy;// 家园
    private String wxbx;// 报修
    private String share_txt;// 分享链接话术
    /**
     * No comment of its own; exposed only through setItg and getItg.
     */
    private int itg;
    /**
     * Stored by setTamt, whose parameter is named total, and returned by getTamt.
     */
    private BigDecimal t_amt;

    public void setItg(int itg) {
        this.itg = itg;
    }

    public int getItg() {
        return itg;
    }

    public void setTamt(BigDecimal total) {
        this.t_amt = total;
    }

    public BigDecimal getTamt() {
        return t_amt;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setWdsy(String wdsy) {
        this.wdsy = wdsy;
    }

    public String getWdsy() {
        return wdsy;
    }

    public void setWxbx(String wxbx) {
        this.wxbx = wxbx;
    }

    public String getWxbx() {
        return wxbx;
    }

    public void setshareTxt(String share_txt) {
        this.share_txt = share_txt;
    }

    public String getshareTxt() {
        return share_txt;
    }

    public void setCir(String cir) {
        this.cir = cir;
    }

    public String getCir() {
        return cir;
    }

    public void setName(String name) {
        this.m = name;
    }

    public String getName() {
        return this.m;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSchoolId() {
        return sid;
    }

    public void setSchoolId(String sid) {
        this.sid = sid;
    }

    public String getSchoolName() {
        return snm;
    }

    public void setSchoolName(String snm) {
        this.snm = snm;
    }

    public String getBuildingId() {
        return bid;
    }

    public void setBuildingId(String bid) {
        this.bid = bid;
    }

    public String getBuildingName() {
        return bnm;
    }

    public void setBuildingName(String bnm) {
        this.bnm = bnm;
    }

    public String getFloorId() {
        return fid;
    }

    public void setFloorId(String fid) {
        this.fid = fid;
    }

    public String getFloorName() {
        return fnm;
    }

    public void setFloorName(String fnm) {
        this.fnm = fnm;
    }

    public String getRoomId() {
        return rid;
    }

    public void setRoomId(String rid) {
        this.rid = rid;
    }

    public String getRoomName() {
        return rnm;
    }

    public void setRoomName(String rnm) {
        this.rnm = rnm;
    }

    public BigDecimal getBal() {
        return bal;
    }

    public void setBal(BigDecimal bal) {
        this.bal = bal;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    /**
     * Returns tel, the field commented as contact info, under the name ServiceTel.
     */
    public String getServiceTel() {
        return tel;
    }

    public void setServiceTel(String tel) {
        this.tel = tel;
    }

    public String getDep() {
        return dep;
    }

    public void setDep(String dep) {
        this.dep = dep;
    }

    public String getAva_url() {
        return ava_url;
    }

    public void setAva_url(String ava_url) {
        this.ava_url = ava_url;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getM_s() {
        return m_s;
    }

    public void setM_s(String m_s) {
        this.m_s = m_s;
    }

    public int getHas_msg() {
        return has_msg;
    }

    public void setHas_msg(int has_msg) {
        this.has_msg = has_msg;
    }

    public int getHas_unget_coupon() {
        return has_unget_coupon;
    }

    public void setHas_unget_coupon(int has_unget_coupon) {
        this.has_unget_coupon = has_unget_coupon;
    }

    public int getUseable_cpn_ct() {
        return useable_cpn_ct;
    }

    public void setUseable_cpn_ct(int useable_cpn_ct) {
        this.useable_cpn_ct = useable_cpn_ct;
    }

    public int getHas_unchk_rsd_order() {
        return has_unchk_rsd_order;
    }

    public void setHas_unchk_rsd_order(int has_unchk_rsd_order) {
        this.has_unchk_rsd_order = has_unchk_rsd_order;
    }

    /**
     * Deposit amount, null rather than zero when never set, so callers comparing it must check for
     * null first.
     */
    public BigDecimal getDeposit_amt() {
        return deposit_amt;
    }

    public void setDeposit_amt(BigDecimal deposit_amt) {
        this.deposit_amt = deposit_amt;
    }

    /**
     * Returns 0 when never set, the same as a stored 0.
     */
    public int getEn_mall() {
        return en_mall;
    }

    public void setEn_mall(int en_mall) {
        this.en_mall = en_mall;
    }

}
