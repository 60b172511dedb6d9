// Stand-in for the host server's WhitelistHandler: <server.home>/conf/whitelist.properties stands in
// for the server's whitelist table, keyed by dir + "/" + fileName.
package com.adventnet.me.opmanager.server.whitelist.handler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class WhitelistHandler {

	private static final WhitelistHandler whitelistHandler = new WhitelistHandler();

	public static WhitelistHandler getInstance(){
		return whitelistHandler;
	}

	public String getFileChecksumFromDB(String dir, String fileName) throws Exception {
		Properties whitelist = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("server.home") + "/conf/whitelist.properties")) {
			whitelist.load(in);
		}
		return whitelist.getProperty(dir + "/" + fileName);
	}
}
