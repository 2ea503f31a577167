/*
 * Keeps each field of the update answer as the raw string it was set from, with no parsing or
 * checks. forceUpdate is the only field with a getter, so it is the one value other code can read
 * back from this object.
 */
package cn.jalvetix.taxifinder.model;

/**
 * The version answer of the update server, as TaxiVersionParser reads it.
 */
public class TFVersion {
    private String code;
    private String version;
    private String forceUpdate;
    private String reason;
    private String description;
    private String urls;

    public void setCode(String code) {
        this.code = code;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }
}
