/*
 * Holds the three identifiers as plain strings with no checks. The empty constructor leaves all
 * three null, and the other sets them in oaid, vaid, aaid order, the same order as
 * IdentifierLoader's callback.
 */
package com.norvarel.open.model;

/**
 * The device's advertising identifiers.
 */
public class IdentifierModel {
    private String oaid;
    private String vaid;
    private String aaid;

    public IdentifierModel() {
    }

    public IdentifierModel(String oaid, String vaid, String aaid) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }
}
