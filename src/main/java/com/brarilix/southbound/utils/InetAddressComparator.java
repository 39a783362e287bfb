/*
 * Orders InetAddress values by their raw bytes written as zero-padded hex. Shorter forms sort
 * first, so IPv4 comes before IPv6, and forms of equal length compare as unsigned numbers.
 */
package com.brarilix.southbound.utils;

import java.net.InetAddress;
import java.util.Comparator;

public class InetAddressComparator implements Comparator<InetAddress> {
	@Override
	public int compare(InetAddress o1, InetAddress o2) {
		String o1s = toHexString(o1);
		String o2s = toHexString(o2);
		
		if (o1s.length() != o2s.length())
			return o1s.length() - o2s.length();
		
		return o1s.compareTo(o2s);
	}
	
	private String toHexString(InetAddress ip) {
		String res = "";
		
		for (byte b : ip.getAddress()) {
			int bi = b & 0xff;

			String s = Integer.toHexString(bi);
			
            if(s.length()<2)
                s = "0"+s;
            
	        res += s; 
	    } 
	    
	    return res;
	}
}
