/*
 * Serializable record of three public strings tying a user identity to equipment.
 */
package com.example.redpacket.entity;

import java.io.Serializable;

public class BindDeviceInfo implements Serializable{
	public String Useridentity;
	public String equipmentNumber;
	public String equipmentSerialNumber;
}
