/*
 * Serializable holder for an unopened-list item's picture resource id, ad text, address, distance
 * and shop.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

/*
 * 未开封列表项
 */
public class NoOpenList implements Serializable{
	private int pic;
	private String ad;
	private String address;
	private String distance;
	private String shop;

	public void setPic(int pic) {
		this.pic = pic;
	}
	public void setAd(String ad) {
		this.ad = ad;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setShop(String shop) {
		this.shop = shop;
	}
}
