/*
 * Pairs an fnm with a flat list of SearchHeater.GrpsBean.MachsBean named devs, without the group
 * level that SearchHeater has.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

public class SearchWasher implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fnm;
    /**
     * Stored and returned by reference; null until set.
     */
    private List<SearchHeater.GrpsBean.MachsBean> devs;
    
    public String getFnm() {
        return fnm;
    }
    public void setFnm(String fnm) {
        this.fnm = fnm;
    }
    public List<SearchHeater.GrpsBean.MachsBean> getDevs() {
        return devs;
    }
    public void setDevs(List<SearchHeater.GrpsBean.MachsBean> devs) {
        this.devs = devs;
    }
    
}
