/*
 * Repeats the fields of LostAndFound and adds a contact string, an address and a list of image
 * paths. It does not inherit from LostAndFound, so a field added to one must be added to the other
 * by hand.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 失物详情
 *
 */
public class LostDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String nm;
	private String crt_tm;
	private int mine;
	private String cntc; //联系方式
	private String addr;//地址
	/**
	 * The list is stored and returned by reference, so changes made through the caller's list or
	 * the returned list show up here; it is null until set.
	 */
	private List<String> imgs;//图片路径
	/**
	 * 0->寻物启事
	 * 1 ->招领启示 */
	private int tp;
	private int clsd;
	
	
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getCntc() {
		return cntc;
	}
	public void setCntc(String cntc) {
		this.cntc = cntc;
	}
	public List<String> getImgs() {
		return imgs;
	}
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}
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
