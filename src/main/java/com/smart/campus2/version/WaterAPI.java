/*
 * Common contract for valve control: openWater and closeWater must be implemented, while closeBLE
 * does nothing unless a subclass overrides it.
 */
package com.smart.campus2.version;

import com.smart.campus2.bean.SearchHeater;

public abstract class WaterAPI {
	public abstract void openWater(String uniqueIdentifier,
			SearchHeater.GrpsBean.MachsBean bindedDevice,
			String currentWaterOrderCodeHex, boolean isContinuUse,
			boolean isCheckOut,String pid,double bal);

	public abstract void closeWater();

	public void closeBLE() {

	}
}
