// Stand-in for xUtils3's org.xutils.http.HttpMethod (not served by any registry): the methods this app uses.
package org.xutils.http;

public enum HttpMethod {
    GET, POST, DELETE
}
