/*
 * Serializable picture reference made of an id and a URL; ImagesActivity pages through the URLs.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class AvatarData implements Serializable {
    private String id;
    private String url;

    public String getId() { return id; }
    public String getUrl() { return url; }
}
