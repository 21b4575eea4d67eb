/*
 * Names the four HTTP verbs a request can use.
 */
package com.velnovan.byhours.http;

public enum RequestMethod {
	DELETE, GET, POST, PUT
}
