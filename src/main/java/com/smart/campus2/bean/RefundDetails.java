/*
 * Read-only serializable refund record: title, a BigDecimal amt, applicant fields, doubt_url, an
 * int process and a list of step records. Each ProcessesBean step holds a title, a time and a
 * status code whose values are listed beside its field.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class RefundDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private BigDecimal amt;
	private String apply_time;
	private String apply_reason;
	private String account;
	private String identifier;
	private String real_name;
	private String doubt_url;
	private int process;
	private List<ProcessesBean> processes;

	public String getTitle() {
		return title;
	}

	public BigDecimal getAmt() {
		return amt;
	}

	public String getApply_time() {
		return apply_time;
	}

	public String getApply_reason() {
		return apply_reason;
	}

	public String getAccount() {
		return account;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getDoubt_url() {
		return doubt_url;
	}

	public int getProcess() {
		return process;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ProcessesBean> getProcesses() {
		return processes;
	}

	/**
	 * Static nested, so an instance can be created and deserialized without an enclosing
	 * RefundDetails.
	 */
	public static class ProcessesBean implements Serializable {

		private static final long serialVersionUID = 1L;
		private String title;
		private String time;
		private int status; //1:已完成 2:退款中 3:退款失败

		public String getTitle() {
			return title;
		}

		public String getTime() {
			return time;
		}

		public int getStatus() {
			return status;
		}
	}
}
