/*
 * Three nested serializable beans form a tree: a SearchHeater has an fnm and a list of GrpsBean,
 * and each GrpsBean has a gnm and a list of MachsBean. MachsBean is also the element type in
 * SearchHeaterChange and SearchWasher, so a change to it affects all three.
 */
package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.List;

public class SearchHeater implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fnm;
	private List<GrpsBean> grps;

	public String getFnm() {
		return fnm;
	}

	public void setFnm(String fnm) {
		this.fnm = fnm;
	}

	public List<GrpsBean> getGrps() {
		return grps;
	}

	public void setGrps(List<GrpsBean> grps) {
		this.grps = grps;
	}

	/**
	 * Static nested, so a GrpsBean can exist without an enclosing SearchHeater.
	 */
	public static class GrpsBean implements Serializable {

		private static final long serialVersionUID = 1L;
		private String gnm;
		private List<MachsBean> machs;

		public String getGnm() {
			return gnm;
		}

		public void setGnm(String gnm) {
			this.gnm = gnm;
		}

		public List<MachsBean> getMachs() {
			return machs;
		}

		public void setMachs(List<MachsBean> machs) {
			this.machs = machs;
		}

		public static class MachsBean implements Serializable {

			private static final long serialVersionUID = 1L;
			/**
			 * Neither constructor sets isCheck or isUnable, so both start false; their accessors
			 * are isCheck()/setCheck() and isUnable()/setUnable(), so a getter-based mapper names
			 * them check and unable rather than using the field names.
			 */
			private boolean isCheck, isUnable;
			
			/**
			 * vcode and ver are also left out of the nine-argument constructor, so they stay 0 and
			 * null unless set afterwards.
			 */
			private int vcode;
			private String ver;
			
			private String mnm;
			private int tp;
			private int sta;
			private String id;
			private String name;
			private String no;
			private int type;
			private String key;
			private String uf;

			/**
			 * Declaring the nine-argument constructor removes Java's implicit no-argument one, so
			 * this empty constructor is written out for code that creates instances without
			 * arguments.
			 */
			public MachsBean() {
			}

			/**
			 * Arguments are assigned in order; several are adjacent Strings (id, name, no) or ints
			 * (tp, sta), so swapped arguments still compile and land in the wrong field.
			 */
			public MachsBean(String mnm, int tp, int sta, String id, String name, String no, int type, String key,
					String uf) {
				this.mnm = mnm;
				this.tp = tp;
				this.sta = sta;
				this.id = id;
				this.name = name;
				this.no = no;
				this.type = type;
				this.key = key;
				this.uf = uf;
			}

			public String getMnm() {
				return mnm;
			}

			public void setMnm(String mnm) {
				this.mnm = mnm;
			}

			public int getTp() {
				return tp;
			}

			public void setTp(int tp) {
				this.tp = tp;
			}

			public int getSta() {
				return sta;
			}

			public void setSta(int sta) {
				this.sta = sta;
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getNo() {
				return no;
			}

			public void setNo(String no) {
				this.no = no;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

			public String getKey() {
				return key;
			}

			public void setKey(String key) {
				this.key = key;
			}

			public String getUf() {
				return uf;
			}

			public void setUf(String uf) {
				this.uf = uf;
			}

			public boolean isCheck() {
				return isCheck;
			}

			public void setCheck(boolean isCheck) {
				this.isCheck = isCheck;
			}

			public boolean isUnable() {
				return isUnable;
			}

			public void setUnable(boolean isUnable) {
				this.isUnable = isUnable;
			}

			public int getVcode() {
				return vcode;
			}

			public void setVcode(int vcode) {
				this.vcode = vcode;
			}

			public String getVer() {
				return ver;
			}

			public void setVer(String ver) {
				this.ver = ver;
			}
		}
	}
}
