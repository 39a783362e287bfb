/*
 * Orders MAC addresses by comparing their toString text lexicographically.
 */
package com.brarilix.southbound.utils;

import hmi.network.base.types.MacAddress;

import java.util.Comparator;

public class MacAddressComparator implements Comparator<MacAddress>{

	@Override
	public int compare(MacAddress o1, MacAddress o2) {
		return o1.toString().compareTo(o2.toString());
	}

}
