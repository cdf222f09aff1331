/*
 * Serializable id and name pair read through two getters.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class KuaidiModel implements Serializable {
    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
