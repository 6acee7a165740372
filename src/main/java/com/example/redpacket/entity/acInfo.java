package com.example.redpacket.entity;

import java.io.Serializable;

/*
 * 活动
 */
public class acInfo implements Serializable{

}
