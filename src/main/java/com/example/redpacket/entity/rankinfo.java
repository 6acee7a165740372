/*
 * Serializable bean for one merchant's ranking entry: an int red packet count, name, id, phone and
 * a photo URL string, with plain accessors only.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class rankinfo implements Serializable{
	/**
	 * Int count that stays 0 until setRedNum is called.
	 */
	private int redNum;//红包数量
	private String merchantAppellation;//商家名称
	private int merchantIdentity;//商家ID
	/**
	 * A single String, not a list; this class does not split it into separate URLs.
	 */
	private String rankingUrlList;//照片URL列表
	private String merchantphone;
	public String getMerchantphone() {
		return merchantphone;
	}
	public void setMerchantphone(String merchantphone) {
		this.merchantphone = merchantphone;
	}
	public int getRedNum() {
		return redNum;
	}
	
	public void setRedNum(int redNum) {
		this.redNum = redNum;
	}
	public String getMerchantAppellation() {
		return merchantAppellation;
	}
	public void setMerchantAppellation(String merchantAppellation) {
		this.merchantAppellation = merchantAppellation;
	}
	public int getMerchantIdentity() {
		return merchantIdentity;
	}
	public void setMerchantIdentity(int merchantIdentity) {
		this.merchantIdentity = merchantIdentity;
	}
	public String getRankingUrlList() {
		return rankingUrlList;
	}
	public void setRankingUrlList(String rankingUrlList) {
		this.rankingUrlList = rankingUrlList;
	}
}
