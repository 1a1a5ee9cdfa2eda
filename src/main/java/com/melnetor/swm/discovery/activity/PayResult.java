package com.melnetor.swm.discovery.activity;

import android.text.TextUtils;

/**
 * The answer of the pay SDK, "resultStatus={9000};memo={...};result={...}", of which the status and the result are
 * kept ("9000" = paid, "8000" = being confirmed).
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Parts end with "};" (the last one with "}"), so a ';' inside a value does no harm.
		String[] parts = rawResult.split("\\};");
		for (String part : parts) {
			int eq = part.indexOf("={");
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
