/*
 * Holds one goods entry as strings: id, name, picture value, category, price, creation time and
 * status. Four constructors fill growing subsets. The seven-argument one builds on the
 * six-argument one, and the eight-argument one builds on the seven, so any field not passed stays
 * null. Getters exist only for id, name, picture, price, time and status.
 */
package com.selnetro.entity;

/**
 * 微豆商品
 */
public class Goods {

    private String item_id;
    private String goods_name;
    private String goods_pic_list;
    private String catalog_id;
    private String catalog_name;
    private String price;
    /**
     * Null unless the seven- or eight-argument constructor is used.
     */
    private String create_time;
    /**
     * Set only by the eight-argument constructor; MyDHAdapter shows it as row text.
     */
    private String status;

    /**
     * Leaves catalog, time and status null.
     */
    public Goods(String item_id, String goods_name, String goods_pic_list,
            String price) {
        super();
        this.item_id = item_id;
        this.goods_name = goods_name;
        this.goods_pic_list = goods_pic_list;
        this.price = price;
    }
    public Goods(String item_id, String goods_name, String goods_pic_list,
            String catalog_id, String catalog_name, String price) {
        super();
        this.item_id = item_id;
        this.goods_name = goods_name;
        this.goods_pic_list = goods_pic_list;
        this.catalog_id = catalog_id;
        this.catalog_name = catalog_name;
        this.price = price;
    }
    public Goods(String item_id, String goods_name, String goods_pic_list,
            String catalog_id, String catalog_name, String price,
            String create_time) {
        this(item_id, goods_name, goods_pic_list, catalog_id, catalog_name, price);
        this.create_time = create_time;
    }
    public Goods(String item_id, String goods_name, String goods_pic_list,
            String catalog_id, String catalog_name, String price,
            String create_time, String status) {
        this(item_id, goods_name, goods_pic_list, catalog_id, catalog_name, price, create_time);
        this.status = status;
    }
    public String getItem_id() {
        return item_id;
    }
    public String getGoods_name() {
        return goods_name;
    }
    public String getGoods_pic_list() {
        return goods_pic_list;
    }
    public String getPrice() {
        return price;
    }
    public String getCreate_time() {
        return create_time;
    }
    public String getStatus() {
        return status;
    }
}
