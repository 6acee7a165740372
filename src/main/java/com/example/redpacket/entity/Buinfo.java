/*
 * Serializable merchant bean with plain fields, getters and setters and no logic. It carries
 * contact details, photo URLs, ranking and grade data, and money totals. No serialVersionUID is
 * declared, so the JVM derives one from the class shape, and changing the fields breaks reading of
 * older serialized forms.
 */
package com.example.redpacket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Buinfo implements Serializable{
	//商家名称
	//商家地址
	//商家电话
	//商家文本
	//商家称谓
	//商家照片（URL列表）
	private String merchantName;
	private String detailedAddress;
	private String merchantPhone;
	private String merchantText;
	
	private String businessLicenseUrl;
	/**
	 * Primitive int, so an unset identity reads as 0 rather than null.
	 */
	private int merchantIdentity;
	private int placing;//名次
	private String gradeName;//级别名称
	/**
	 * Boxed Double, so getAmountProfit returns null until it is set; unboxing that null into a
	 * double throws NullPointerException.
	 */
	private Double amountProfit;//多少钱
	
	public Double getAmountProfit() {
		return amountProfit;
	}
	public void setAmountProfit(Double amountProfit) {
		this.amountProfit = amountProfit;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	
	public int getPlacing() {
		return placing;
	}
	public void setPlacing(int placing) {
		this.placing = placing;
	}
	/**
	 * The list reference is stored and returned as is, with no copy, so a caller that changes the
	 * list after setUrlList or getUrlList also changes this object's list.
	 */
	private ArrayList<String> urlList;
	public ArrayList<String> getUrlList() {
		return urlList;
	}
	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}
	private String merchantAppellation;
	/**
	 * Also a boxed Double that stays null until set, unlike the int counters below it, which
	 * default to 0.
	 */
	private Double totalamount;
	private int redEnvelopeNum;
	private int bindingNum;
	/**
	 * Kept separate from placing above; both are plain ints with no check that they agree.
	 */
	private int rankking;
	public Double getTotalamount() {
		return totalamount;
	}
	public void setTotalamount(Double totalamount) {
		this.totalamount = totalamount;
	}
	public int getRedEnvelopeNum() {
		return redEnvelopeNum;
	}
	public void setRedEnvelopeNum(int redEnvelopeNum) {
		this.redEnvelopeNum = redEnvelopeNum;
	}
	public int getBindingNum() {
		return bindingNum;
	}
	public void setBindingNum(int bindingNum) {
		this.bindingNum = bindingNum;
	}
	
	public int getRankking() {
		return rankking;
	}
	public void setRankking(int rankking) {
		this.rankking = rankking;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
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
	public String getMerchantPhone() {
		return merchantPhone;
	}
	public void setMerchantPhone(String merchantPhone) {
		this.merchantPhone = merchantPhone;
	}
	public String getMerchantText() {
		return merchantText;
	}
	public void setMerchantText(String merchantText) {
		this.merchantText = merchantText;
	}

	public String getBusinessLicenseUrl() {
		return businessLicenseUrl;
	}
	public void setBusinessLicenseUrl(String businessLicenseUrl) {
		this.businessLicenseUrl = businessLicenseUrl;
	}
	public int getMerchantIdentity() {
		return merchantIdentity;
	}
	public void setMerchantIdentity(int merchantIdentity) {
		this.merchantIdentity = merchantIdentity;
	}
	
}
