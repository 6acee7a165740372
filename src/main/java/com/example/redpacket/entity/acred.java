/*
 * Serializable bean pairing a merchant id and appellation with a shop name, shop URL, red packet
 * id, amount string and table string, all through plain accessors.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class acred implements Serializable{
	private String table;
	
	private int merchantIdentity;
  	private String merchantAppellation;
  	private String shopName;
  	/**
  	 * Int id that defaults to 0 when unset.
  	 */
  	private int redPacketsIdentity;
  	/**
  	 * Held as a String, not a number; nothing in this class parses it.
  	 */
  	private String redrmbs;
  	/**
  	 * A single URL string, whereas redinfo keeps its shopUrl as a list.
  	 */
  	private String shopUrl;
  	
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public int getMerchantIdentity() {
		return merchantIdentity;
	}
	public void setMerchantIdentity(int merchantIdentity) {
		this.merchantIdentity = merchantIdentity;
	}
	public String getMerchantAppellation() {
		return merchantAppellation;
	}
	public void setMerchantAppellation(String merchantAppellation) {
		this.merchantAppellation = merchantAppellation;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public int getRedPacketsIdentity() {
		return redPacketsIdentity;
	}
	public void setRedPacketsIdentity(int redPacketsIdentity) {
		this.redPacketsIdentity = redPacketsIdentity;
	}
	public String getRedrmbs() {
		return redrmbs;
	}
	public void setRedrmbs(String redrmbs) {
		this.redrmbs = redrmbs;
	}
	public String getShopUrl() {
		return shopUrl;
	}
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
	
}
