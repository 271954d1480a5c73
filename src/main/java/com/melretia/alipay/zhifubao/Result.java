package com.melretia.alipay.zhifubao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer, e.g. resultStatus={9000};memo={};result={...}. "9000" means paid. Parts
 * missing from the text, or a text in another form, stay null.
 */
public class Result {

	// A value runs to the "}" that ends the text or is followed by the next ";key={", so braces
	// and semicolons inside result survive.
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String memo;
	private String result;

	public Result(String raw) {
		if (raw == null) {
			return;
		}
		Matcher matcher = PART.matcher(raw);
		while (matcher.find()) {
			String key = matcher.group(1);
			String value = matcher.group(2);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
