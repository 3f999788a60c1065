/*
 * Maps a protocol version string to an Agreement. Every version, "0" included, yields
 * HlhFirstAgreement.
 */
package com.smart.campus2.version;

public class AgrementFactory {

	/**
	 * 创建对应版本的协议
	 *
	 * @param verAgreement 协议版本
	 */
	public static Agreement createAgreement(String verAgreement) {

		Agreement agreement;

		// A switch on a String throws a NullPointerException when verAgreement is null.
		switch (verAgreement) {
		// 第一版协议
		case "0":
			agreement = new HlhFirstAgreement();
			break;
		default:
			agreement = new HlhFirstAgreement();
			break;
		}

		return agreement;
	}

}
