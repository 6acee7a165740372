/*
 * Carries one flag, fixed at construction and read back through getIsOpen.
 */
package com.example.redpacket.event;

public class ShakeEvent {
	private boolean isOpenSensor;

	public ShakeEvent(boolean isOpenSensor){
		this.isOpenSensor = isOpenSensor;
	}
	
	public boolean getIsOpen(){
		return isOpenSensor;
	}
}
