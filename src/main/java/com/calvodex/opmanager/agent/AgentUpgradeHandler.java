package com.calvodex.opmanager.agent;

public class AgentUpgradeHandler {

	/**
	 * True once the agent download zip has been built and its checksum cached.
	 */
	public static boolean isZipUpdated = false;
}
