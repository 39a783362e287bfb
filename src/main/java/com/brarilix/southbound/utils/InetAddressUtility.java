/*
 * Static IPv4 helpers that convert between addresses, unsigned 32-bit longs, netmasks and prefix
 * lengths, and that derive subnet facts. getLongFromAddress and getAddressFromLong are the shared
 * conversion pair: nextAddress, the range iterators and NetworkInfo.isInSubnet all do their
 * arithmetic on the long form and turn the result back into an address. getNetworkInfo computes a
 * subnet's network, broadcast and host range, and the netmask-aware nextAddress relies on it to
 * step over broadcast boundaries. Methods that do arithmetic on addresses reject non-IPv4 input
 * with IllegalArgumentException, while isInRange and the string helpers accept either family.
 */
package com.brarilix.southbound.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public class InetAddressUtility {
	/**
	 * Hostname check: one or more dot-terminated labels of 1 to 63 letters, digits, hyphens or
	 * underscores, with no hyphen at either end of a label, followed by a top-level label of 2 to
	 * 6 letters.
	 */
	public static final String DNS_PATTERN = "^((?!-)[A-Za-z0-9-_]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$";

	/**
	 * Dotted-quad check in which each of the four octets must be in 0 to 255.
	 */
	public static final String IPV4_PATTERN = "^(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})(\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})){3}$";

	public static final String IPV4_CIDR_PATTERN = "^(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\/(\\d{1}|[0-2]{1}\\d{1}|3[0-2])$";

	/**
	 * Case-insensitive IPv6 text check that covers the full form, the :: compressed form and a
	 * trailing dotted IPv4 part.
	 */
	public static final String IPV6_PATTERN = "(?i)^(((?=(?>.*?::)(?!.*::)))(::)?([0-9A-F]{1,4}::?){0,5}|([0-9A-F]{1,4}:){6})(\\2([0-9A-F]{1,4}(::?|$)){0,2}|(((2[0-4]|1\\d|[1-9])?\\d|25[0-5])(\\.|$)){4}|[0-9A-F]{1,4}:[0-9A-F]{1,4})(?<![^:]:|\\.)\\z";

	private static final int IPV4_LENGTH = 4;

	private InetAddressUtility() {
	}

	/*
	 * Converts the lower 32 bits of the given value into an IPv4 address.
	 */
	public static InetAddress getAddressFromLong(long l) throws UnknownHostException {
		// Each shift moves one octet into the low 8 bits and the byte cast keeps only those bits,
		// so 0xC0A8010AL gives 192.168.1.10. Bits above the lowest 32 are ignored.
		byte[] addr = new byte[IPV4_LENGTH];
		addr[0] = (byte) (l >> 24);
		addr[1] = (byte) (l >> 16);
		addr[2] = (byte) (l >> 8);
		addr[3] = (byte) l;

		return InetAddress.getByAddress(addr);
	}

	public static long getLongFromAddress(InetAddress address) {
		if (!(address instanceof Inet4Address)) {
			throw new IllegalArgumentException("Address must be an IPv4!");
		}

		byte[] addr = address.getAddress();
		long l = ((addr[0] & 0xff) << 24) | ((addr[1] & 0xff) << 16) | ((addr[2] & 0xff) << 8) | (addr[3] & 0xff);

		if (l < 0) {
			l += 4294967296L; // 2^32
		}

		return l;
	}

	/*
	 * Builds a netmask with the given number of leading one bits.
	 */
	public static InetAddress getNetmaskFromSuffix(int suffix) {
		if (suffix < 0 || suffix > 32) {
			throw new IllegalArgumentException("Suffix value is incorrect!");
		}

		long l = 0;

		if (suffix > 0) {
			for (int i = 1; i <= suffix; ++i) {
				l |= (1L << (32 - i));
			}
		}

		try {
			return getAddressFromLong(l);
		} catch (UnknownHostException ex) {
		}

		return null;
	}

	public static int getSuffixFromNetmask(InetAddress netmask) {
		if (!(netmask instanceof Inet4Address)) {
			throw new IllegalArgumentException("Netmask must be an IPv4!");
		}

		long l = getLongFromAddress(netmask);
		boolean flag = false;
		int suffix = 0;

		for (int i = 31; i >= 0; --i) {
			// For i = 31, 1 << i is a negative int that widens with ones above bit 31. l never has
			// bits above 31, so the test still isolates bit 31.
			if ((l & (1 << i)) != 0) {
				if (flag) {
					throw new IllegalArgumentException("Netmask does not respect the CIDR format!");
				}

				++suffix;
			} else {
				flag = true;
			}
		}

		return suffix;
	}

	/**
	 * Lazily yields addresses from startAddress through endAddress inclusive, stepping with the
	 * netmask-aware nextAddress so that broadcast and following network addresses are skipped. The
	 * start is returned as is, even if it is a network address. If start is above end, the
	 * iterator is empty.
	 */
	public static Iterator<InetAddress> getAddresses(InetAddress startAddress, InetAddress endAddress,
			InetAddress netmask) {
		if (!((startAddress instanceof Inet4Address) && (endAddress instanceof Inet4Address)
				&& (netmask instanceof Inet4Address))) {
			throw new IllegalArgumentException("Start address, end address and netmask must be IPv4 addresses!");
		}

		return new Iterator<InetAddress>() {
			// Holds the address the next call to next() will return. It advances only after the
			// current value has been captured.
			InetAddress currentAddress = startAddress;

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean hasNext() {
				// Compares the unsigned long forms, so the end address itself is included.
				return (getLongFromAddress(currentAddress) <= getLongFromAddress(endAddress));
			}

			@Override
			public InetAddress next() {
				if (hasNext()) {
					InetAddress address = currentAddress;

					try {
						currentAddress = nextAddress(currentAddress, netmask);
					} catch (UnknownHostException ex) {
						// The UnknownHostException declared by the address conversion is mapped to
						// the Iterator contract's NoSuchElementException.
						throw new NoSuchElementException();
					}

					return address;
				} else {
					throw new NoSuchElementException();
				}
			}
		};
	}

	public static Iterator<InetAddress> getAddresses(InetAddress startAddress, InetAddress endAddress) {
		if (!((startAddress instanceof Inet4Address) && (endAddress instanceof Inet4Address))) {
			throw new IllegalArgumentException("Start address and end address must be IPv4 addresses!");
		}

		return new Iterator<InetAddress>() {
			InetAddress currentAddress = startAddress;

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean hasNext() {
				return (getLongFromAddress(currentAddress) <= getLongFromAddress(endAddress));
			}

			@Override
			public InetAddress next() {
				if (hasNext()) {
					InetAddress address = currentAddress;

					try {
						currentAddress = nextAddress(currentAddress);
					} catch (UnknownHostException ex) {
						throw new NoSuchElementException();
					}

					return address;
				} else {
					throw new NoSuchElementException();
				}
			}
		};
	}

	/*
	 * Returns the following address, skipping the broadcast address and the
	 * network address that comes after it.
	 */
	public static InetAddress nextAddress(InetAddress address, InetAddress netmask) throws UnknownHostException {
		if (!((address instanceof Inet4Address) && (netmask instanceof Inet4Address))) {
			throw new IllegalArgumentException("Address and netmask must be IPv4 addresses!");
		}

		NetworkInfo networkInfo = getNetworkInfo(address, netmask);
		long l = getLongFromAddress(address);
		InetAddress nextAddress;

		l += 1;
		nextAddress = getAddressFromLong(l);

		if (nextAddress.equals(networkInfo.broadcast)) {
			l += 2;
			nextAddress = getAddressFromLong(l);
		}

		return nextAddress;
	}

	public static InetAddress nextAddress(InetAddress address) throws UnknownHostException {
		if (!((address instanceof Inet4Address))) {
			throw new IllegalArgumentException("Address  must be IPv4 addresses!");
		}

		long l = getLongFromAddress(address);
		l += 1;
		
		return getAddressFromLong(l);
	}

	/*
	 * Computes network, broadcast, host range and host count for an IPv4
	 * address and netmask.
	 */
	public static NetworkInfo getNetworkInfo(InetAddress address, InetAddress netmask) throws UnknownHostException {
		if (!((address instanceof Inet4Address) && (netmask instanceof Inet4Address))) {
			throw new IllegalArgumentException("Address and netmask must be IPv4 addresses!");
		}

		byte[] addr = address.getAddress();
		byte[] mask = netmask.getAddress();
		byte[] network = new byte[IPV4_LENGTH];
		byte[] broadcast = new byte[IPV4_LENGTH];
		byte[] hostMin = new byte[IPV4_LENGTH];
		byte[] hostMax = new byte[IPV4_LENGTH];
		int addrBit, netmaskBit, bitSet, j;
		int nrOfHosts = 0;

		// For each octet, walks the bits from high to low. Where the mask bit is 1, the address
		// bit is copied into network and broadcast. Where it is 0, the broadcast bit is forced to
		// 1 and the matching host-bit position is set in nrOfHosts.
		for (int i = 0; i < IPV4_LENGTH; ++i) {
			for (j = 7; j >= 0; --j) {
				// Shifting the signed byte sign-extends, but the bits above j in bitSet only
				// repeat bits that earlier steps already set, and the byte compound assignment
				// drops everything above bit 7.
				addrBit = addr[i] >> j;
				netmaskBit = mask[i] >> j;
				bitSet = (addrBit & netmaskBit) << j;

				network[i] |= bitSet;
				broadcast[i] |= bitSet;

				if ((netmaskBit & 0x01) == 0) {
					broadcast[i] |= 1 << j;

					addrBit = j + ((3 - i) * 8);
					nrOfHosts |= (1 << addrBit);
				}
			}
		}

		System.arraycopy(network, 0, hostMin, 0, IPV4_LENGTH);
		System.arraycopy(broadcast, 0, hostMax, 0, IPV4_LENGTH);
		nrOfHosts--;

		if ((mask[0] == (byte) 255) && (mask[1] == (byte) 255) && (mask[2] == (byte) 255) && (mask[3] == (byte) 255)) {
			broadcast = null;
			nrOfHosts = 1;
		} else if ((mask[0] == (byte) 255) && (mask[1] == (byte) 255) && (mask[2] == (byte) 255)
				&& (mask[3] == (byte) 254)) {
			broadcast = null;
			nrOfHosts = 2;
		} else {
			// For these masks the lowest bit is always a host bit. The network therefore ends in 0
			// and the broadcast in 1, so this byte increment and decrement never carry or borrow
			// across octets.
			hostMin[3]++;
			hostMax[3]--;
		}

		return new NetworkInfo(InetAddress.getByAddress(network),
				(broadcast == null ? null : InetAddress.getByAddress(broadcast)), InetAddress.getByAddress(hostMin),
				InetAddress.getByAddress(hostMax), nrOfHosts);
	}

    /**
     * Both bounds are inclusive and use the hex comparator, so with mixed address families every
     * IPv4 address sorts below every IPv6 address.
     */
    public static boolean isInRange(InetAddress ip, InetAddress start, InetAddress end) {
    	return INET_ADDRESS_COMPARATOR.compare(ip, start) >= 0 
    			&& INET_ADDRESS_COMPARATOR.compare(ip, end) <= 0; 	
    }
    
    public final static InetAddressComparator INET_ADDRESS_COMPARATOR = new InetAddressComparator();
	
	/**
	 * Immutable result of getNetworkInfo. Its private constructor means only the enclosing class
	 * builds it, and broadcast is null for /31 and /32 masks.
	 */
	public static class NetworkInfo {


		private final InetAddress network;
		private final InetAddress broadcast;
		private final InetAddress hostMin;
		private final InetAddress hostMax;
		private final int nrOfHosts;

		private NetworkInfo(InetAddress network, InetAddress broadcast, InetAddress hostMin, InetAddress hostMax, int nrOfHosts) {
			this.network = network;
			this.broadcast = broadcast;
			this.hostMin = hostMin;
			this.hostMax = hostMax;
			this.nrOfHosts = nrOfHosts;
		}

		/**
		 * Checks hostMin through hostMax inclusive, so the network and broadcast addresses fall
		 * outside except for /31 and /32. A non-IPv4 argument throws from getLongFromAddress.
		 */
		public boolean isInSubnet(InetAddress address) {
			long l = getLongFromAddress(address);

			return ((l >= getLongFromAddress(hostMin)) && (l <= getLongFromAddress(hostMax)));
		}

		public InetAddress getNetwork() {
			return (network);
		}

		public InetAddress getBroadcast() {
			return (broadcast);
		}

		public InetAddress getHostMin() {
			return (hostMin);
		}

		public InetAddress getHostMax() {
			return (hostMax);
		}

		public int getNrOfHosts() {
			return (nrOfHosts);
		}

		@Override
		public String toString() {
			// Prints the text null for the broadcast when there is none.
			return ("Network: " + network.getHostAddress() + ", " + "Broadcast: "
					+ (broadcast == null ? null : broadcast.getHostAddress()) + ", " + "HostMin: "
					+ hostMin.getHostAddress() + ", " + "HostMax: " + hostMax.getHostAddress() + ", " + "NrOfHosts: "
					+ nrOfHosts);
		}

	}

	/**
	 * Formats the list as [a, b] from each address's textual form, and an empty list gives []. A
	 * null list throws NullPointerException.
	 */
	public static String getInetAddressListString(List<InetAddress> list) {
		Objects.requireNonNull(list, "null input not allowed");
		
		final StringBuilder sb = new StringBuilder("[");
		
		list.stream().map( addr -> addr.getHostAddress() ).forEach( addrStr -> sb.append(addrStr).append(", "));
		
		// A length of 1 means only the opening bracket is present. Otherwise the trailing comma
		// and space are removed.
		if (sb.length() != 1) {
			sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);
		}
		
		sb.append("]");
		
		return sb.toString();		
	}
	
	/**
	 * True for null or for the all-zero unspecified address of either family. The family check is
	 * needed because the two textual zero forms differ.
	 */
	public static boolean isNullOrBlankAddress(InetAddress address) {	
		if (address == null) {
			return true;
		}
		
		// IPv4-address check
		if (address instanceof Inet4Address) {
			return "0.0.0.0".equals(address.getHostAddress());
		}
				
		return "0:0:0:0:0:0:0:0".equals(address.getHostAddress());
	}
}
