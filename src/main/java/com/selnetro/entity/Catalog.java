/*
 * Holds a goods category's id, name and picture URL as strings, set only through the constructor
 * and read through getters.
 */
package com.selnetro.entity;

/**
 * 微豆商品分类
 */
public class Catalog {

    private String catalog_id;
    private String catalog_name;
    private String catalog_pic_url;

    public Catalog(String catalog_id, String catalog_name, String catalog_pic_url) {
        super();
        this.catalog_id = catalog_id;
        this.catalog_name = catalog_name;
        this.catalog_pic_url = catalog_pic_url;
    }
    public String getCatalog_id() {
        return catalog_id;
    }
    public String getCatalog_name() {
        return catalog_name;
    }
    public String getCatalog_pic_url() {
        return catalog_pic_url;
    }
}
