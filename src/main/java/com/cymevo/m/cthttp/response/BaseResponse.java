/*
 * Holds one HTTP answer that is filled through its setters and read back by callers.
 * getCookiesList derives cookie pairs from whatever headers were stored last.
 */
package com.cymevo.m.cthttp.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP answer: status, headers and body text.
 */
public class BaseResponse {
    private int httpStatusCode;
    private Map<String, List<String>> httpHeaders;
    private String responseContent;

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public void setHttpHeaders(Map<String, List<String>> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    /** The "name=value" part of each Set-Cookie header; empty when none. */
    public List<String> getCookiesList() {
        List<String> cookies = new ArrayList<String>();
        if (httpHeaders == null) {
            return cookies;
        }
        for (Map.Entry<String, List<String>> header : httpHeaders.entrySet()) {
            // Header names are matched without regard to case, so "set-cookie" counts too, and a
            // header with a null value list is skipped.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                for (String value : header.getValue()) {
                    // Keeps only the text before the first ";", trimmed: "sid=ab12; Path=/;
                    // HttpOnly" gives "sid=ab12". The split limit of 2 stops after that first
                    // separator, and a value with no ";" is kept whole.
                    cookies.add(value.split(";", 2)[0].trim());
                }
            }
        }
        return cookies;
    }
}
