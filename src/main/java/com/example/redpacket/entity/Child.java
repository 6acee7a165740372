/*
 * Serializable holder for a shop sub-account's id, nickname and user name; childAdapter shows the
 * nickname.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

/*
 * 店铺子账户
 */
public class Child implements Serializable{
	private int identity;
	private String nickName;
	private String userName;

	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
