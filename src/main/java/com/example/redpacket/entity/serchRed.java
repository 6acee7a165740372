/*
 * Serializable bean with a shop id, merchant phone, appellation and URL, each behind a plain
 * getter and setter.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class serchRed implements Serializable{
	
	/**
	 * Package-private, like merchUrl, so code in the same package can write these fields directly.
	 */
	String merchantphone;
	String merchantAppellation;
	/**
	 * Int id, which is 0 when unset.
	 */
	private int shopid;
	public int getShopid() {
		return shopid;
	}
	public void setShopid(int shopid) {
		this.shopid = shopid;
	}
	public String getMerchantphone() {
		return merchantphone;
	}
	public void setMerchantphone(String merchantphone) {
		this.merchantphone = merchantphone;
	}
	public String getMerchantAppellation() {
		return merchantAppellation;
	}
	public void setMerchantAppellation(String merchantAppellation) {
		this.merchantAppellation = merchantAppellation;
	}
	public String getMerchUrl() {
		return merchUrl;
	}
	public void setMerchUrl(String merchUrl) {
		this.merchUrl = merchUrl;
	}
	String merchUrl;
}
