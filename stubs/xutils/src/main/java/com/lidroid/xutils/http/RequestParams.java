// Stand-in for xUtils 2 (not served by any registry): query-string and form-body parameters of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    public void addQueryStringParameter(String name, String value) {
        add(query, name, value);
    }

    /** Sent in the request body, form-encoded, instead of the URL. */
    public void addBodyParameter(String name, String value) {
        add(body, name, value);
    }

    private static void add(StringBuilder params, String name, String value) {
        try {
            params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** The URL with these parameters appended to its query string. */
    public String appendTo(String url) {
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /** The form-encoded body parameters; empty when there are none. */
    public String body() {
        return body.toString();
    }
}
