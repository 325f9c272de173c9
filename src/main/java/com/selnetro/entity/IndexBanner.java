/*
 * Holds a banner's picture link and target link as two Strings. Its constructor takes the picture
 * first, the reverse of AD, and a swap still compiles.
 */
package com.selnetro.entity;

public class IndexBanner {

    private String ad_pic_url;
    private String ad_url;

    public IndexBanner(String ad_pic_url, String ad_url) {
        super();
        this.ad_pic_url = ad_pic_url;
        this.ad_url = ad_url;
    }

    public String getAd_pic_url() {
        return ad_pic_url;
    }

    public void setAd_pic_url(String ad_pic_url) {
        this.ad_pic_url = ad_pic_url;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

}
