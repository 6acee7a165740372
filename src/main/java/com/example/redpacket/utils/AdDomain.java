/*
 * Holds the image address of one advertising banner picture.
 */
package com.example.redpacket.utils;

/*
 * 广告条的一张图片
 */
public class AdDomain {
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
