/*
 * Serializable bean holding one int per weekday with plain accessors; all values start at 0 until
 * set. Its members match bunweek one for one, so a change to one class is not carried over to the
 * other.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class week implements Serializable{
	private int sunday;
	private int saturday;
	private int friday;
	private int thursday;
	private int wednesday;
	private int tuesday;

	public int getSunday() {
		return sunday;
	}
	public void setSunday(int sunday) {
		this.sunday = sunday;
	}
	public int getSaturday() {
		return saturday;
	}
	public void setSaturday(int saturday) {
		this.saturday = saturday;
	}
	public int getFriday() {
		return friday;
	}
	public void setFriday(int friday) {
		this.friday = friday;
	}
	public int getThursday() {
		return thursday;
	}
	public void setThursday(int thursday) {
		this.thursday = thursday;
	}
	public int getWednesday() {
		return wednesday;
	}
	public void setWednesday(int wednesday) {
		this.wednesday = wednesday;
	}
	public int getTuesday() {
		return tuesday;
	}
	public void setTuesday(int tuesday) {
		this.tuesday = tuesday;
	}
	public int getMonday() {
		return monday;
	}
	public void setMonday(int monday) {
		this.monday = monday;
	}
	/**
	 * Declared after all the accessors, which Java allows; it also defaults to 0.
	 */
	private int monday;
}
