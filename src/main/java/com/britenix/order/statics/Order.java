/*
 * Declares the one operation an order offers: turning its items into a string that can throw
 * UnsupportedEncodingException.
 */
package com.britenix.order.statics;

import java.io.UnsupportedEncodingException;

public interface Order {
	public String generateItemdata() throws UnsupportedEncodingException;
}
