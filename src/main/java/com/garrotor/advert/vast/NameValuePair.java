/*
 * Pairs a name with a value, both set only in the constructor.
 */
package com.garrotor.advert.vast;

class NameValuePair {

	private String name;
	private String value;

	NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
