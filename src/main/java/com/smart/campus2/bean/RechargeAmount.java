/*
 * Groups a list of RechargeItem and a list of RechargeChanner into one serializable object; each
 * list is stored and returned by reference and is null until set.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

public class RechargeAmount implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<RechargeItem> items;
	private List<RechargeChanner> chans;
	public List<RechargeItem> getItems() {
		return items;
	}
	public void setItems(List<RechargeItem> items) {
		this.items = items;
	}
	public List<RechargeChanner> getChans() {
		return chans;
	}
	public void setChans(List<RechargeChanner> chans) {
		this.chans = chans;
	}

}
