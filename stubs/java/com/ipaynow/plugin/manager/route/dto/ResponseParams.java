/*
 * Stand-in for the IpayNow plugin's com.ipaynow.plugin.manager.route.dto.ResponseParams (an
 * outside library no registry serves): the result fields the code reads.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
	/** "00" paid, "01" failed (see errorCode), "02" cancelled. */
	public String respCode;
	public String errorCode;
	public String respMsg;
}
