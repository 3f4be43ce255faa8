/*
 * Each constant's value is the same text as its name, so getValue() returns "M003" for M003.
 */
package com.belrero.cscxy.common;

/**
 * The kind of place a map marker shows; its value goes to GenalMapActivity as the "maker" extra.
 */
public enum MarkerType {
	M001("M001"), M002("M002"), M003("M003"), M004("M004"), M005("M005"), M006("M006"), M007("M007");

	private final String value;

	MarkerType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
