/*
 * Holds a dongle's hardware version, parsed firmware version and battery level, and flags a low
 * battery.
 */
package dk.torvino.configapp;

import dk.torvino.configapp.fota.FwVersion;

public class DongleRepresentation {
	final static int LOW_BATTERY_PERCENT = 20;
	String hwVer = null;
	FwVersion fwVer = null;
	int batteryPercent;
	
	
	// Header info:

	public String getHwVer() {
		return hwVer;
	}

	public void setHwVer(String hwVer) {
		this.hwVer = hwVer;
	}

	public FwVersion getFwVer() {
		return fwVer;
	}

	/**
	 * Parses the text into a new FwVersion on each call.
	 */
	public void setFwVer(String fwVer) {
		this.fwVer = new FwVersion(fwVer);
	}

	public int getBatteryPercent() {
		return batteryPercent;
	}

	public void setBatteryPercent(int batteryPercent) {
		this.batteryPercent = batteryPercent;
	}
	
	/**
	 * Strictly below the threshold: 19 percent is discharged, 20 is not.
	 */
	public boolean isDischarged() {
		return batteryPercent < LOW_BATTERY_PERCENT;
	}
}
