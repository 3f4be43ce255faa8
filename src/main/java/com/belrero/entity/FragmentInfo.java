/*
 * Pairs a fragment class with its arguments in final fields; the Bundle is held by reference, so
 * later changes to it show through.
 */
package com.belrero.entity;

import android.os.Bundle;

/**
 * A page of a pager: its fragment class and arguments.
 */
public class FragmentInfo {

	public final Class<?> clss;
	public final Bundle args;

	public FragmentInfo(Class<?> clss, Bundle args) {
		this.clss = clss;
		this.args = args;
	}
}
