package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

public class IntegralAd implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Advert> adverts;
	private int status;

	/**
	 * status picks the row kind: 0 section header, otherwise the load mode of the adverts.
	 */
	public IntegralAd(List<Advert> adverts, int status) {
		this.adverts = adverts;
		this.status = status;
	}

	public List<Advert> getAdverts() {
		return adverts;
	}

	public int getStatus() {
		return status;
	}
}
