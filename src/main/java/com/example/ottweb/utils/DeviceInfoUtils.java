/*
 * Reads network and build details: the IPv4 address by walking all network interfaces, the MAC by
 * interface name, and the model and serial from Build.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息: IP, MAC, 型号, 序列号
 */
public class DeviceInfoUtils {

	/** 第一个非回环的IPv4地址 */
	public static String getIPAddress(Context context) {
		try {
			// Interfaces and addresses are taken in the order the system lists them, and the first
			// match wins; the result is an empty string when nothing matches or on error.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 有线网卡优先, 其次无线网卡的MAC地址 */
	public static String getMacAddress(Context context) {
		String mac = getMacAddress("eth0");
		// An empty eth0 result falls back to wlan0; if both fail, the result is empty.
		return mac.length() > 0 ? mac : getMacAddress("wlan0");
	}

	private static String getMacAddress(String name) {
		try {
			NetworkInterface ni = NetworkInterface.getByName(name);
			byte[] address = ni == null ? null : ni.getHardwareAddress();
			if (address != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : address) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Each byte becomes two lowercase hex digits, negative bytes included, and the
					// bytes are joined by colons.
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNo() {
		return Build.SERIAL;
	}
}
