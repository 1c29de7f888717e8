package com.rennedor.activity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

/**
 * class that can generate an array of valid ip's for
 * a given netmask
 *
 */
public class IP {
	
	/** list of valid ip's */
	private List<Inet4Address> validIPList = new LinkedList<Inet4Address>();
	
	/** the network */
	private Inet4Address network = null;
	

	/**
	 * constructor
	 * 
	 * @param ipaddress - the ip address
	 * @param netmask - the netmask
	 * @throws UnknownHostException - thrown on any error
	 */
	public IP(Inet4Address ipaddress, Inet4Address netmask) throws UnknownHostException {
		
		// get network
		network = getNetwork(ipaddress, netmask);
		
		// get total number of nodes in this subnet 
		int total = totalInSubnet(netmask.getAddress());

		// calculate the valid ips
		if (total >= 1) {
			// ips in an subnet an integer 
			int networkInt = byteArrayToInt(network.getAddress());
			for (int i = 1; i < total-1; i++) {
				// we start at 1 since the first value would be the network address itself

				// generate auxillary ip
				int nodeIp = networkInt | i; // OR

				// convert to bytes (network byte order)
				byte[] ipByte = intToByteArray(nodeIp);

				// convert to inet4adress
				Inet4Address newIP = (Inet4Address)InetAddress.getByAddress(ipByte);
				
				// add to list
				validIPList.add(newIP);
			}
		}		
	}
	
	// debug
	public static void main(String[] args) {
		try {

			 // read the ip
			 Inet4Address ip = (Inet4Address)InetAddress.getByName("203.0.113.6");
	
			 // read the netmask
			 Inet4Address netmask = (Inet4Address)InetAddress.getByName("255.255.255.0");
			 
			 // As a signed byte, 0x81 prints as -127.
			 byte b = (byte)0x81;
			 System.out.println(b);
			 int i = IP.unsignedByteToInt(b);   
			 System.out.println(i);

			 InetAddress net1 = IP.getNetwork(ip, netmask);
			 InetAddress net2 = IP.getBroadcast(ip, netmask);
			 System.out.println(net1.getHostAddress());
			 System.out.println(net2.getHostAddress());
			
			 // get the total number of nodes in this subnet
			 int total = IP.totalInSubnet(netmask.getAddress());
			 System.out.println("total number of nodes: "+ total);
			 
			 // ips in an subnet an integer 
			 byte[] network = net1.getAddress();
			 int networkInt = byteArrayToInt(network);
			 
			 // List of valid ips
			 for (int k = 1; k < total-1; k++) {
				// we start at 1 since the first value would be the network address itself
				
				//generate auxillary ip
				int nodeIp = networkInt | k; // OR
				 
				// convert to bytes (network byte order)
				byte[] ipByte = intToByteArray(nodeIp);
				
				// convert to inetadress
				InetAddress newIP = InetAddress.getByAddress(ipByte);
				System.out.println(newIP.getHostAddress());
			 }
		 } 
		 catch (Exception ex) {
		 }	
	}
	
	/**
	 * @return valid ip list
	 */
	public List<Inet4Address> getValidIPList() {
		// Returns the live list, so changes made by the caller alter this object's list.
		return this.validIPList;
	}
	
	/**
	 * @return the network address
	 */
	public Inet4Address getNetwork() {
		return this.network;
	}
	
	/**
	 * unsigned single byte to signed int (just the byte from right to left)
	 * 
	 * @param b - value to convert
	 * @return value converted into an integer
	 */
	public static int unsignedByteToInt(byte b) {
		// Masking drops the sign extension: 0x81 becomes 129 instead of -127.
		return b & 0xFF;
	}

	/**
	 * get the network
	 * 
	 * @param ip - the ip as bytes (network byte order)
	 * @param mask - the netmask as bytes (network byte order)
	 * @return network as InetAdress
	 */
	private static InetAddress getNetwork(byte[] ip, byte[] mask) {
		// Each byte is ANDed separately, so both arrays need at least four entries. With four
		// bytes, getByAddress returns an Inet4Address, which the public overload casts to.
		InetAddress address = null;
		try {
			address = InetAddress.getByAddress(new byte[]{ 
					(byte)(mask[0] & ip[0]), 
					(byte)(mask[1] & ip[1]), 
					(byte)(mask[2] & ip[2]), 
					(byte)(mask[3] & ip[3])});
		} catch (UnknownHostException e) {
		}
		return address;
	}
	
	/**
	 * get the broadcast address - uses format: ip | (bitwise NOT) netmask 
	 * 
	 * @param ip - the ip as bytes (network byte order)
	 * @param mask - the netmask as bytes (network byte order) 
	 * @return broadcast as InetAdress
	 */
	private static InetAddress getBroadcast(byte[] ip, byte[] mask) {
		InetAddress address = null;
		try {
			address = InetAddress.getByAddress(new byte[]{
					(byte)(~mask[0] | ip[0]), 
					(byte)(~mask[1] | ip[1]), 
					(byte)(~mask[2] | ip[2]), 
					(byte)(~mask[3] | ip[3])});
		} catch (UnknownHostException e) {
		}
		return address;
	}
	
	/**
	 * get total number of nodes in this subnet 
	 * 
	 * @param mask - the netmask 
	 * @return number
	 */
	public static int totalInSubnet(byte[] mask) {
		byte[] bytes = new byte[] {	
				(byte)~(mask[0] & 0xFF), 
				(byte)~(mask[1] & 0xFF), 
				(byte)~(mask[2] & 0xFF), 
				(byte)~(mask[3] & 0xFF)}; 
		return byteArrayToInt(bytes)+1;
	}
	
	/**
	 * get network
	 * 
	 * @param ip - the ipv4 ip in inetadress format
	 * @param mask - the netmask
	 * @return network as inet4adress
	 */
	public static Inet4Address getNetwork(InetAddress ip, InetAddress mask) {
		return (Inet4Address)getNetwork(ip.getAddress(), mask.getAddress());
	}

	/**
	 * get broadcast address
	 * 
	 * @param ip - the ipv4 ip in inetadress format
	 * @param mask - the netmask
	 * @return broadcast as inet4adress
	 */
	public static Inet4Address getBroadcast(InetAddress ip, InetAddress mask) {
		return (Inet4Address)getBroadcast(ip.getAddress(), mask.getAddress());
	}
	
	/**
	 * converts a interger into a network byte order byte[4]  
	 * @param a - intereger to convert
	 * 
	 * @return byte[] in network byte order
	 */
	public static byte[] intToByteArray(final int a) {
        // Big-endian order: 0xCB007106 becomes 203, 0, 113, 6. Each byte cast keeps only the low 8
        // bits.
        return new byte[] {
            (byte) (a >>> 24),
            (byte) (a >>> 16),
            (byte) (a >>> 8),
            (byte) a};
    }
	
	/**
	 * converts a byte[4] in network byte order into an int  
	 * @param b - byte[4] in network byte order 
	 * 
	 * @return int
	 */
	public static final int byteArrayToInt(byte[] b) {
		// b[0] needs no mask because its sign bits are shifted out by << 24. The other bytes must
		// be masked, or their sign extension would overwrite the higher bytes.
		return  ((b[0]) << 24) |
		    ((b[1] & 0xff) << 16) | 
		    ((b[2] & 0xff) << 8) | 
		    (b[3] & 0xff);
	}
}
