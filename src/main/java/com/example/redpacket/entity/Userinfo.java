/*
 * Serializable user record filled with setters and held as AppContext.userinfo. The money screens
 * send identity as the user parameter, and the personal recharge and withdrawal screens replace
 * totalamount with the server's text. The same type also carries a found card's fullName, position
 * and company for SerchNameCadpter.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

/*
 * 用户信息（登录后保存在AppContext.userinfo）
 */
public class Userinfo implements Serializable{
	/**
	 * Sent as userIdentity for recharge and as appuserIdentity for withdrawal.
	 */
	private int identity;
	private String userName;//手机号（帐号）
	private String nickName;//昵称
	/**
	 * Kept as text: screens show it as received and store the server's sumMoney or totalamount
	 * unchanged, with no rounding.
	 */
	private String totalamount;//余额
	private String userUrl;//头像
	private int isMerchant;//2为商家
	private String wxId;//微信openid
	private String headportrait;//名片头像
	private String userAdress;
	private String company;
	/**
	 * Joined with fullName by two spaces in found-card rows.
	 */
	private String position;
	private String cardNumber;
	private String autograph;//签名
	private String fullName;
	private String mailbox;
	private String IdUrl;//自定义URL
	private String titles;//自定义名称
	private String QRcodeUrl;//二维码
	private int template;//名片模板
	private String landline;//座机

	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTotalamount() {
		return totalamount;
	}
	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}
	public String getUserUrl() {
		return userUrl;
	}
	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}
	public int getIsMerchant() {
		return isMerchant;
	}
	public void setIsMerchant(int isMerchant) {
		this.isMerchant = isMerchant;
	}
	public String getWxId() {
		return wxId;
	}
	public void setWxId(String wxId) {
		this.wxId = wxId;
	}
	public String getHeadportrait() {
		return headportrait;
	}
	public void setHeadportrait(String headportrait) {
		this.headportrait = headportrait;
	}
	public String getUserAdress() {
		return userAdress;
	}
	public void setUserAdress(String userAdress) {
		this.userAdress = userAdress;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getAutograph() {
		return autograph;
	}
	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getMailbox() {
		return mailbox;
	}
	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}
	public String getIdUrl() {
		return IdUrl;
	}
	public void setIdUrl(String IdUrl) {
		this.IdUrl = IdUrl;
	}
	public String getTitles() {
		return titles;
	}
	public void setTitles(String titles) {
		this.titles = titles;
	}
	public String getQRcodeUrl() {
		return QRcodeUrl;
	}
	public void setQRcodeUrl(String QRcodeUrl) {
		this.QRcodeUrl = QRcodeUrl;
	}
	public int getTemplate() {
		return template;
	}
	public void setTemplate(int template) {
		this.template = template;
	}
	public String getLandline() {
		return landline;
	}
	public void setLandline(String landline) {
		this.landline = landline;
	}
}
