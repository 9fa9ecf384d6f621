/*
 * Stand-in for the Alipay demo's result parser (the demo's code can't be had): splits the raw
 * answer "resultStatus={..};memo={..};result={..}" into the status and the result.
 */
package com.alipay.sdk.pay.demo;

public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, open);
            String value = part.substring(open + 2, part.length() - 1);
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
