package com.smart.campus2.bean;

import java.io.Serializable;

/**
 * One repair item of the school's repair item list.
 */
public class Res implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
}
