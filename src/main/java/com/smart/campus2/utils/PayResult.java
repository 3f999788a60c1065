package com.smart.campus2.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Result text of the Alipay client, e.g. resultStatus={9000};memo={};result={...}. A value ends at
 * the "}" followed by ";key={" or by the end, so it may hold braces and semicolons itself.
 */
public class PayResult {

	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		Matcher m = FIELD.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1)))
				resultStatus = m.group(2);
			else if ("result".equals(m.group(1)))
				result = m.group(2);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
