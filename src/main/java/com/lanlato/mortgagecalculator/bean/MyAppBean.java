/*
 * Holds one entry of the my_app_list.json asset as plain properties, each read and written through
 * its own getter and setter with no checks. Object fields stay null and sequenceId stays 0 until a
 * setter runs. It implements Serializable, so a filled bean can be passed or stored as a whole
 * object.
 */
package com.lanlato.mortgagecalculator.bean;

import java.io.Serializable;

/**
 * One app of the my_app_list.json asset.
 */
public class MyAppBean implements Serializable {

    /**
     * Position number of the entry within the asset's list, 0 until set.
     */
    private int sequenceId;
    private String appIconName;
    private String appName;
    private String publisherName;
    private String url;
    /**
     * Package identifier of the listed app, kept apart from its url.
     */
    private String packageId;

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getAppIconName() {
        return appIconName;
    }

    public void setAppIconName(String appIconName) {
        this.appIconName = appIconName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
