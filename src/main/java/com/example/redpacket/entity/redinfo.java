/*
 * Serializable bean for one red packet together with the merchant and shop details shown for it:
 * names, phones, addresses, texts, URLs, an end date, money and promotion text. Accessors are
 * plain reads and writes with no checks, and fields are declared throughout the class. Merchant
 * and shop details sit in parallel fields, such as merchantphone and contactPhone, and nothing
 * here keeps them in step.
 */
package com.example.redpacket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class redinfo implements Serializable{
	//终端ID （不是SSID那个ID）
	//红包类型
	//商家图片
	//商家名称
	//商家电话
	//商家地址
	//商家称谓
	//商家文本
	private String merchantphone;
	
	private String merchantName;
	private String detailedAddress;
	private String merchantAppellation;
	private String merchantText;
	/**
	 * A list of URLs; the reference is stored and returned without copying, so outside changes to
	 * the list show up here.
	 */
	private ArrayList<String> shopUrl;
	
	/**
	 * These three ints default to 0, so an unset identity, redstyle or remove cannot be told apart
	 * from an explicit 0.
	 */
	private int identity;
	private int redstyle;
	private int remove;
	
	
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getMerchantphone() {
		return merchantphone;
	}
	public void setMerchantphone(String merchantphone) {
		this.merchantphone = merchantphone;
	}
	
	public String getDetailedAddress() {
		return detailedAddress;
	}
	public void setDetailedAddress(String detailedAddress) {
		this.detailedAddress = detailedAddress;
	}
	public String getMerchantAppellation() {
		return merchantAppellation;
	}
	public void setMerchantAppellation(String merchantAppellation) {
		this.merchantAppellation = merchantAppellation;
	}
	
	public String getMerchantText() {
		return merchantText;
	}
	public void setMerchantText(String merchantText) {
		this.merchantText = merchantText;
	}
	
	public ArrayList<String> getShopUrl() {
		return shopUrl;
	}
	public void setShopUrl(ArrayList<String> shopUrl) {
		this.shopUrl = shopUrl;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public int getRedstyle() {
		return redstyle;
	}
	public void setRedstyle(int redstyle) {
		this.redstyle = redstyle;
	}
	public int getRemove() {
		return remove;
	}
	public void setRemove(int remove) {
		this.remove = remove;
	}
	/**
	 * Opaque string, as in NoOpenRed and acred.
	 */
	private String table;
	
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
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
	public String getShopIntroduction() {
		return shopIntroduction;
	}
	public void setShopIntroduction(String shopIntroduction) {
		this.shopIntroduction = shopIntroduction;
	}
	/**
	 * Dates stay as raw strings; nothing here parses or checks the end date.
	 */
	private String endDate;
	private String shopName;
	private String shopAddress;
	private String contactPhone;
	private String shopIntroduction;

	private String businessLicenseUrl;
	public String getBusinessLicenseUrl() {
		return businessLicenseUrl;
	}
	public void setBusinessLicenseUrl(String businessLicenseUrl) {
		this.businessLicenseUrl = businessLicenseUrl;
	}
	public String getDpUrl() {
		return dpUrl;
	}
	public void setDpUrl(String dpUrl) {
		this.dpUrl = dpUrl;
	}
	private String dpUrl;
	public String getShopTopic() {
		return shopTopic;
	}
	public void setShopTopic(String shopTopic) {
		this.shopTopic = shopTopic;
	}
	private String shopTopic;
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	/**
	 * Money is kept as text, not a number, so any arithmetic on it needs parsing first.
	 */
	private String money;
	public String getProLanguage() {
		return ProLanguage;
	}
	public void setProLanguage(String proLanguage) {
		ProLanguage = proLanguage;
	}
	/**
	 * The field name starts upper-case while the setter parameter is lower-case, so the setter can
	 * assign without this; the two names differ only in case.
	 */
	private String ProLanguage;
	
	
}
