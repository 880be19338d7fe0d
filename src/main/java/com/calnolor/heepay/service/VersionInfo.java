/*
 * Plain holder for a version name, an integer app version and a download URL, with a getter and
 * setter for each and no checks on the values.
 */
package com.calnolor.heepay.service;

public class VersionInfo {

    private String verName;

    /**
     * Stays 0 until setAppVer is called.
     */
    private int appVer;

    private String downloadUrl;

    public int getAppVer(){
        return appVer;
    }

    public void setAppVer(int appVer){
        this.appVer = appVer;
    }

    public String getVerName(){
        return verName;
    }

    public void setVerName(String verName){
        this.verName = verName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
