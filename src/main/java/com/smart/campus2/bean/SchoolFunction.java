/*
 * Serializable container for a list of FucsBean entries plus an int cur_idx; each FucsBean holds
 * two ints and three strings behind plain accessors.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolFunction implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Nothing ties cur_idx to the size of fucs, so a value outside the list's range is stored
     * without complaint; it reads 0 when unset.
     */
    private int cur_idx;
    private List<FucsBean> fucs;

    public int getCur_idx() {
        return cur_idx;
    }

    public void setCur_idx(int cur_idx) {
        this.cur_idx = cur_idx;
    }

    public List<FucsBean> getFucs() {
        return fucs;
    }

    public void setFucs(List<FucsBean> fucs) {
        this.fucs = fucs;
    }

    /**
     * Static nested, so it can be created and serialized without a SchoolFunction instance; it
     * declares its own serialVersionUID because it is serialized as a class of its own.
     */
    public static class FucsBean implements Serializable {

        private static final long serialVersionUID = 1L;
        private int key;
        private String tle;
        private String pmp;
        private String nam;
        private int elb;
        
        public int getKey() {
            return key;
        }
        public void setKey(int key) {
            this.key = key;
        }
        public String getTle() {
            return tle;
        }
        public void setTle(String tle) {
            this.tle = tle;
        }
        public String getPmp() {
            return pmp;
        }
        public void setPmp(String pmp) {
            this.pmp = pmp;
        }
        public String getNam() {
            return nam;
        }
        public void setNam(String nam) {
            this.nam = nam;
        }
        public int getElb() {
            return elb;
        }
        public void setElb(int elb) {
            this.elb = elb;
        }
        
        
    }
}
