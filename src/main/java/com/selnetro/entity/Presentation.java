/*
 * Pairs a picture value with its text, both fixed at construction.
 */
package com.selnetro.entity;

/**
 * 商品图文介绍
 */
public class Presentation {

    private String pic;
    private String text;

    public Presentation(String pic, String text) {
        super();
        this.pic = pic;
        this.text = text;
    }
    public String getPic() {
        return pic;
    }
    public String getText() {
        return text;
    }
}
