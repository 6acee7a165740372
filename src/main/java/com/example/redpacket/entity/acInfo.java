/*
 * Serializable activity record with an id, name, start and end times kept as the strings received,
 * and a count of remaining red packets.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

/*
 * 活动
 */
public class acInfo implements Serializable{
	private int identity;//活动ID
	private String eventName;//活动名称
	private String startTime;
	private String endTime;
	/**
	 * A plain int with no lower bound enforced here.
	 */
	private int redCount;//剩余红包个数

	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getRedCount() {
		return redCount;
	}
	public void setRedCount(int redCount) {
		this.redCount = redCount;
	}
}
