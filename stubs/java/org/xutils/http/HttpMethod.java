// Stand-in for xUtils3's org.xutils.http.HttpMethod (not served by any registry).
package org.xutils.http;

public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE, HEAD;

    /** Methods whose parameters travel in a request body; the others put them in the query string. */
    public static boolean permitsRequestBody(HttpMethod method) {
        return method == POST || method == PUT || method == PATCH;
    }
}
