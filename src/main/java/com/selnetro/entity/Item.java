/*
 * Describes one goods item as plain String fields plus a list of Presentation objects, with
 * getters and setters and no logic. The only constructor takes all sixteen values in a fixed
 * order, with collection_id and user_money last. No no-argument constructor exists, so every
 * instance starts with each field exactly as given. Quantities such as price, stock, quota and
 * level_limit are text, so arithmetic or comparison on them needs parsing first.
 */
package com.selnetro.entity;

import java.util.ArrayList;

public class Item {
    
    /**
     * item_id and goods_id are separate values, and nothing in this class ties them together.
     */
    private String item_id;//物品号
    private String goods_id;//商品号
    /**
     * Text, so any expiry check has to parse it first.
     */
    private String expired_time;//过期时间
    private String quota;//配额
    private String stock;//库存
    private String trade;//交易
    private String level_limit;//限制等级
    private String price;//价格
    private String supplier_comment;//说明
    private String deal_url;//交易url
    private String goods_name;//商品名
    /**
     * One String, whereas presentation below is a real list.
     */
    private String goods_pic_list;//商品图
    /**
     * Stored and returned by reference, so changes to the list that was passed in or returned are
     * seen by this object. It is null if the constructor received null.
     */
    private ArrayList<Presentation> presentation;
    private String catalog_name;//类型
    
    /**
     * collection_id and user_money sit beside the item data and are set by the same constructor,
     * last in its argument order.
     */
    private String collection_id;
    private String user_money;
    
  

	
    
	public String getUser_money() {
		return user_money;
	}
	public void setUser_money(String user_money) {
		this.user_money = user_money;
	}
	public String getCollection_id() {
		return collection_id;
	}
	public void setCollection_id(String collection_id) {
		this.collection_id = collection_id;
	}
	public String getItem_id() {
        return item_id;
    }
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }
    public String getGoods_id() {
        return goods_id;
    }
    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
    public String getExpired_time() {
        return expired_time;
    }
    public void setExpired_time(String expired_time) {
        this.expired_time = expired_time;
    }
    public String getQuota() {
        return quota;
    }
    public void setQuota(String quota) {
        this.quota = quota;
    }
    public String getStock() {
        return stock;
    }
    public void setStock(String stock) {
        this.stock = stock;
    }
    public String getTrade() {
        return trade;
    }
    public void setTrade(String trade) {
        this.trade = trade;
    }
    public String getLevel_limit() {
        return level_limit;
    }
    public void setLevel_limit(String level_limit) {
        this.level_limit = level_limit;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getSupplier_comment() {
        return supplier_comment;
    }
    public void setSupplier_comment(String supplier_comment) {
        this.supplier_comment = supplier_comment;
    }
    public String getDeal_url() {
        return deal_url;
    }
    public void setDeal_url(String deal_url) {
        this.deal_url = deal_url;
    }
    public String getGoods_name() {
        return goods_name;
    }
    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
    public String getGoods_pic_list() {
        return goods_pic_list;
    }
    public void setGoods_pic_list(String goods_pic_list) {
        this.goods_pic_list = goods_pic_list;
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Presentation> getPresentation() {
        return presentation;
    }
    public void setPresentation(ArrayList<Presentation> presentation) {
        this.presentation = presentation;
    }
    public String getCatalog_name() {
        return catalog_name;
    }
    public void setCatalog_name(String catalog_name) {
        this.catalog_name = catalog_name;
    }
	/**
	 * Sixteen arguments, fifteen of them Strings, so arguments swapped among those compile and
	 * land in the wrong fields without any error.
	 */
	public Item(String item_id, String goods_id, String expired_time,
			String quota, String stock, String trade, String level_limit,
			String price, String supplier_comment, String deal_url,
			String goods_name, String goods_pic_list,
			ArrayList<Presentation> presentation, String catalog_name,
			String collection_id, String user_money) {
		super();
		this.item_id = item_id;
		this.goods_id = goods_id;
		this.expired_time = expired_time;
		this.quota = quota;
		this.stock = stock;
		this.trade = trade;
		this.level_limit = level_limit;
		this.price = price;
		this.supplier_comment = supplier_comment;
		this.deal_url = deal_url;
		this.goods_name = goods_name;
		this.goods_pic_list = goods_pic_list;
		this.presentation = presentation;
		this.catalog_name = catalog_name;
		this.collection_id = collection_id;
		this.user_money = user_money;
	}

    
    
    
    

}
