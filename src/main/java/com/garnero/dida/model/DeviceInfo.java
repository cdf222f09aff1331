/*
 * Write-only holder of device and app details: model, OS, ids, push token, package, version and
 * brand. It has setters but no getters and is not Serializable, so it cannot go into an Intent as
 * a Serializable extra.
 */
package com.garnero.dida.model;

public class DeviceInfo {
    private String model;
    private String name;
    private String os;
    private String uuid;
    private String ver;
    private String token;
    private String pkg;
    private String pkgVer;
    private String brand;

    public void setModel(String model) { this.model = model; }
    public void setName(String name) { this.name = name; }
    public void setOs(String os) { this.os = os; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setVer(String ver) { this.ver = ver; }
    public void setToken(String token) { this.token = token; }
    public void setPkg(String pkg) { this.pkg = pkg; }
    public void setPkgVer(String pkgVer) { this.pkgVer = pkgVer; }
    public void setBrand(String brand) { this.brand = brand; }
}
