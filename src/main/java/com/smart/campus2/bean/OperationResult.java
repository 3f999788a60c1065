/*
 * Read-only serializable holder of an access_token and its token_type, both strings filled outside
 * this class.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class OperationResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String access_token;
	private String token_type;

	public String getAccess_token() {
		return access_token;
	}

	public String getToken_type() {
		return token_type;
	}
}
