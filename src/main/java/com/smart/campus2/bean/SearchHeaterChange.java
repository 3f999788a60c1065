/*
 * Holds an fnm, a gnm and a list of SearchHeater.GrpsBean.MachsBean in one object, the same three
 * pieces that a SearchHeater nests across two levels.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

public class SearchHeaterChange implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private String fnm;
    private String gnm;
    
    private List<SearchHeater.GrpsBean.MachsBean> machs;
    
    /**
     * This is the only constructor, so every instance needs all three values; the list is kept by
     * reference, so later changes to the caller's list show through.
     */
    public SearchHeaterChange(String fnm, String gnm, List<SearchHeater.GrpsBean.MachsBean> machs) {
        this.fnm = fnm;
        this.gnm = gnm;
        this.machs = machs;
    }

    public String getFnm() {
        return fnm;
    }

    public void setFnm(String fnm) {
        this.fnm = fnm;
    }

    public String getGnm() {
        return gnm;
    }

    public void setGnm(String gnm) {
        this.gnm = gnm;
    }

    public List<SearchHeater.GrpsBean.MachsBean> getMachs() {
        return machs;
    }

    public void setMachs(List<SearchHeater.GrpsBean.MachsBean> machs) {
        this.machs = machs;
    }
    
    
}
