/*
 * Sends one diagnostic report through LogManager: the success flag, error message, heater number
 * and name, Bluetooth trace text and device information. The listener callbacks do nothing, so the
 * outcome is ignored.
 */
package com.smart.campus2.utils;

import com.smart.campus2.bean.SearchHeater;
import com.smart.campus2.manager.AbstractWebLoadManager;
import com.smart.campus2.manager.LogManager;

public class LogHelper 
{
	/**
	 * 上报日志，附带设备编号、名称和手机系统信息
	 */
	public static void reportLog(boolean isSuccess,String errorMsg,SearchHeater.GrpsBean.MachsBean heater,StringBuilder bleHelper)
	{
		LogManager logManager = new LogManager();
		logManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnSucceed() {
				
			}
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String errorCode, String errorMsg) {
				
			}
			

			@Override
			public void OnEnd(String result) {
				
			}
		});
		// Empty when there is no heater; otherwise number and name are joined with no separator.
		// bleHelper must not be null.
		String heaterNo = "";
		if(heater!=null){
			heaterNo = (heater.getNo() + heater.getName());
		}
		logManager.report(isSuccess, errorMsg, heaterNo, bleHelper.toString(), OSHelper.getOSInfo());
	}

}
