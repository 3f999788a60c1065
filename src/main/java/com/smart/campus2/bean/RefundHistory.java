/*
 * Serializable bean for one refund record: an id, a title, an apply time, a progress code with its
 * text and a BigDecimal amount, each returned exactly as set.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefundHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;      //退款编号
	private String title;   //标题
	private String apply_time; //申请时间
	/**
	 * An unset instance reads 0, the first stage in the comment, so an absent value can't be told
	 * apart from that stage; process and process_txt are set separately and are not kept in step.
	 */
	private int process;       //退款状态,4:已完成,3:退款申请失败,2:退款中,1:已受理,0:申请中
	private String process_txt; //进度说明
	private BigDecimal amt;     //退款金额
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getApply_time() {
		return apply_time;
	}
	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}
	public int getProcess() {
		return process;
	}
	public void setProcess(int process) {
		this.process = process;
	}
	public String getProcess_txt() {
		return process_txt;
	}
	public void setProcess_txt(String process_txt) {
		this.process_txt = process_txt;
	}
	public BigDecimal getAmt() {
		return amt;
	}
	public void setAmt(BigDecimal amt) {
		this.amt = amt;
	}
}
