/*
 * Serializable card bean holding company, name, phone, position, telephone number and URL strings
 * plus an int identity, each reached only through plain getters and setters.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class NameCard implements Serializable{
	private String exchangeCompany;
	private String exchangeName;
	private String exchangePhone;
	private String exchangePosition;
	/**
	 * Kept apart from exchangePhone; both are free text with no format check.
	 */
	private String exchangeTEL;
	private String exchangeURL;
	public String getExchangeURL() {
		return exchangeURL;
	}
	public void setExchangeURL(String exchangeURL) {
		this.exchangeURL = exchangeURL;
	}
	public String getExchangeTEL() {
		return exchangeTEL;
	}
	public void setExchangeTEL(String exchangeTEL) {
		this.exchangeTEL = exchangeTEL;
	}
	/**
	 * Has no access modifier, so classes in this package can read and write it directly and skip
	 * the setter; it defaults to 0.
	 */
	int identity;
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getExchangeCompany() {
		return exchangeCompany;
	}
	public void setExchangeCompany(String exchangeCompany) {
		this.exchangeCompany = exchangeCompany;
	}
	public String getExchangeName() {
		return exchangeName;
	}
	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}
	public String getExchangePhone() {
		return exchangePhone;
	}
	public void setExchangePhone(String exchangePhone) {
		this.exchangePhone = exchangePhone;
	}
	public String getExchangePosition() {
		return exchangePosition;
	}
	public void setExchangePosition(String exchangePosition) {
		this.exchangePosition = exchangePosition;
	}
}
