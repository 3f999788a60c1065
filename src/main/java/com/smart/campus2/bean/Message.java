/*
 * Serializable message record; every field is read-only except status, which setStatus may change
 * after loading.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String date;
	private String url;
	private int status;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The only mutator; any int is accepted without a check.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
