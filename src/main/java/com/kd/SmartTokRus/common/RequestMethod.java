/*
 * Lists the two HTTP request methods, GET and POST.
 */
package com.kd.SmartTokRus.common;

public enum RequestMethod {
	GET,
	POST
}
