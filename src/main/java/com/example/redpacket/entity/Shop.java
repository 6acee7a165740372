/*
 * Serializable shop record filled with setters. Adapters read its name, address and relative
 * shopUrl, which they prefix with Constants.HTTP. Shopsetlistadpter compares identity with the
 * chosen shop id.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

/*
 * 店铺
 */
public class Shop implements Serializable{
	/**
	 * Compared against the chosen id in Shopsetlistadpter, where -1 means no choice.
	 */
	private int identity;
	private String shopName;
	private String shopUrl;
	private String shopIntroduction;
	private String shopAddress;
	private String contactPhone;
	private String businessLicenseUrl;

	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopUrl() {
		return shopUrl;
	}
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
	public String getShopIntroduction() {
		return shopIntroduction;
	}
	public void setShopIntroduction(String shopIntroduction) {
		this.shopIntroduction = shopIntroduction;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public void setBusinessLicenseUrl(String businessLicenseUrl) {
		this.businessLicenseUrl = businessLicenseUrl;
	}
}
