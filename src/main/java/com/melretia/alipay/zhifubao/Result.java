/*
 * Pulls resultStatus out of the text the Alipay SDK returns. The regex finds each key={value} part
 * in turn and keeps only resultStatus, so a later resultStatus part overwrites an earlier one.
 */
package com.melretia.alipay.zhifubao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer, e.g. resultStatus={9000};memo={};result={...}. "9000" means paid. A missing
 * resultStatus, or a text in another form, leaves it null.
 */
public class Result {

	// A value runs to the "}" that ends the text or is followed by the next ";key={", so braces
	// and semicolons inside memo or result stay part of it.
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;

	public Result(String raw) {
		if (raw == null) {
			return;
		}
		// Example: resultStatus={9000};memo={a;b={c}};result={x} matches three parts; memo ends
		// only before ;result={, and resultStatus gets 9000.
		Matcher matcher = PART.matcher(raw);
		while (matcher.find()) {
			if ("resultStatus".equals(matcher.group(1))) {
				resultStatus = matcher.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
