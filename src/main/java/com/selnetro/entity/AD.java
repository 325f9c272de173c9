/*
 * Holds one advertisement as two Strings, a link and a picture link, set together by the
 * constructor in that order and changeable afterwards through the setters.
 */
package com.selnetro.entity;

/**
 * 广告
 */

public class AD {
    
    
    private String ad_url;
    private String ad_pic_url;
    
    
    public AD(String ad_url, String ad_pic_url) {
        super();
        this.ad_url = ad_url;
        this.ad_pic_url = ad_pic_url;
    }
    public String getAd_url() {
        return ad_url;
    }
    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
    public String getAd_pic_url() {
        return ad_pic_url;
    }
    public void setAd_pic_url(String ad_pic_url) {
        this.ad_pic_url = ad_pic_url;
    }
    
    

}
