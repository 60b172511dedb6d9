// Stand-in for the host server's NmsUtil: this machine's host name, the probe flag and message lookup
// from the AgentResources bundle in src/main/resources.
package com.adventnet.nms.util;

import java.net.InetAddress;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NmsUtil {

	public static String localHostName = findLocalHostName();
	public static boolean isProbe = false;

	private static String findLocalHostName(){
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public static String GetString(String key){
		try {
			return ResourceBundle.getBundle("AgentResources").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
