/*
 * Serializable bean for one notice in a list; LostDetail repeats these fields and adds contact,
 * address and image data, but the two are separate classes and don't share code.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class LostAndFound implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private int id;
    private String nm;
    private String crt_tm;
    /**
     * mine, tp and clsd are primitives that read 0 when never set; for tp, 0 is the first value
     * listed in its comment.
     */
    private int mine;
    /**
     * 0->寻物启事
     * 1 ->招领启示 */
    private int tp;
    private int clsd;
    
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getNm() {
        return nm;
    }
    public void setNm(String nm) {
        this.nm = nm;
    }
    public String getCrt_tm() {
        return crt_tm;
    }
    public void setCrt_tm(String crt_tm) {
        this.crt_tm = crt_tm;
    }
    public int getMine() {
        return mine;
    }
    public void setMine(int mine) {
        this.mine = mine;
    }
    public int getTp() {
        return tp;
    }
    public void setTp(int tp) {
        this.tp = tp;
    }
    public int getClsd() {
        return clsd;
    }
    public void setClsd(int clsd) {
        this.clsd = clsd;
    }
}
