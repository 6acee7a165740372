/*
 * Serializable merchant bean with address, phone, appellation, id, placing, text and a photo URL
 * list, read and written only through plain accessors.
 */
package com.example.redpacket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class xxBuninfo implements Serializable{
	//商家地址
	//商家电话
	//商家文本
	//商家称谓
	//商家照片（URL列表）
	private String detailedAddress;
	/**
	 * Spelled merchantphone with a lower-case p, so its accessors are getMerchantphone and
	 * setMerchantphone.
	 */
	private String merchantphone;
	private String merchantAppellation;
	/**
	 * Both ints default to 0, so an unset id or placing reads as 0.
	 */
	private int merchantIdentity;
	private int placing;
	private String merchantText;
	/**
	 * The reference is stored and returned as is, so callers share the same list; it stays null
	 * until setUrlList is called.
	 */
	private ArrayList<String> urlList;
	public ArrayList<String> getUrlList() {
		return urlList;
	}
	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}
	public String getMerchantText() {
		return merchantText;
	}
	public void setMerchantText(String merchantText) {
		this.merchantText = merchantText;
	}
	public String getDetailedAddress() {
		return detailedAddress;
	}
	public void setDetailedAddress(String detailedAddress) {
		this.detailedAddress = detailedAddress;
	}
	public String getMerchantphone() {
		return merchantphone;
	}
	public void setMerchantphone(String merchantphone) {
		this.merchantphone = merchantphone;
	}
	
	public int getMerchantIdentity() {
		return merchantIdentity;
	}
	public void setMerchantIdentity(int merchantIdentity) {
		this.merchantIdentity = merchantIdentity;
	}
	
	public int getPlacing() {
		return placing;
	}
	public void setPlacing(int placing) {
		this.placing = placing;
	}
	public String getMerchantAppellation() {
		return merchantAppellation;
	}
	public void setMerchantAppellation(String merchantAppellation) {
		this.merchantAppellation = merchantAppellation;
	}
}
