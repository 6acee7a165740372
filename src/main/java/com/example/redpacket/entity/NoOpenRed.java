/*
 * Serializable bean describing one envelope with its shop's name, address, phone, photo URL,
 * promotion text, end date and distance text. Fields are declared between the accessors, and each
 * accessor pair only reads or writes its field with no checks.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class NoOpenRed implements Serializable{
	private String userUrl;//商家照片URL
	
	public String getUserUrl() {
		return userUrl;
	}
	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}
	/**
	 * Int id; an instance that is never given one reports 0.
	 */
	private  int envelopeIdentity;
	private String proLanguage;//推广文案
	public int getEnvelopeIdentity() {
		return envelopeIdentity;
	}
	
	public String getProLanguage() {
		return proLanguage;
	}
	public void setProLanguage(String proLanguage) {
		this.proLanguage = proLanguage;
	}
	public void setEnvelopeIdentity(int envelopeIdentity) {
		this.envelopeIdentity = envelopeIdentity;
	}
	/**
	 * Opaque string that is only copied in and out.
	 */
	private String table;
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	/**
	 * Stored as an int, so a shop id of 0 cannot be told apart from an unset one.
	 */
	private int shopIdenity;//商家ID
	public int getShopIdenity() {
		return shopIdenity;
	}
	public void setShopIdenity(int shopIdenity) {
		this.shopIdenity = shopIdenity;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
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
	private String shopName;
	private String shopAddress;
	private String contactPhone;

	public String getShopUrl() {
		return shopUrl;
	}
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
	private String shopUrl;

	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * Kept as raw text; nothing here parses or compares it as a date.
	 */
	private String endDate;

	public String getDistanceStr() {
		return distanceStr;
	}
	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}
	/**
	 * Distance is held only as a string, so sorting or comparing by distance needs parsing first.
	 */
	private String distanceStr;
	
}
