/*
 * Parses the status and memo out of an Alipay payment answer string and turns them into a success
 * flag and a message to show when the payment failed.
 */
package com.tl.utility;

/**
 * Reads the answer of an Alipay payment, a string of the form
 * resultStatus={9000};memo={...};result={...}. Only status 9000 is a completed payment.
 */
public class Result {
	private String resultStatus;
	private String memo;

	public Result(String raw) {
		resultStatus = getValue(raw, "resultStatus");
		memo = getValue(raw, "memo");
	}

	/**
	 * Returns the text between "key={" and the next "}" (to the end of raw if no "}" follows), or
	 * "" when the key is absent; e.g. "resultStatus={9000};memo={}" gives "9000" for resultStatus
	 * and "" for memo.
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("}", start);
		return end < 0 ? raw.substring(start) : raw.substring(start, end);
	}

	/** True only when the payment went through (status 9000). */
	public boolean parseResult() {
		return "9000".equals(resultStatus);
	}

	/** The message to show when the payment did not go through: Alipay's memo. */
	public String getResult() {
		return memo.length() > 0 ? memo : "支付失败";
	}
}
