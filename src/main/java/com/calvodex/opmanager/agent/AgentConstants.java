package com.calvodex.opmanager.agent;

import java.io.File;

/**
 * Paths of the agent files under server.home, read once when the class is loaded.
 */
public class AgentConstants {

	private static final String SERVER_HOME = System.getProperty("server.home");

	public static final String AGENT_MSI_PATH = SERVER_HOME + File.separator + "OpManagerAgent.msi";
	public static final String AGENT_UPGRADER_PATH = SERVER_HOME + File.separator + "OpManagerAgentUpgrade.exe";
	public static final String AGENT_INSTALLER_PATH = SERVER_HOME + File.separator + "bin" + File.separator + "OPMAgentInstaller.exe";
	public static final String AGENT_INSTALLER_SVC_PATH = SERVER_HOME + File.separator + "bin" + File.separator + "OPMAgentInstallerSvc.exe";
	public static final String AGENT_JSON_PATH = SERVER_HOME + File.separator + "OPMAgentServerInfo.json";
	public static final String AGENT_DLD_DIR = SERVER_HOME + File.separator + "download";

	// Not final: AgentMsiHandler.setZipFileName renames the zip on a probe.
	public static String agent_DOWNLOAD = "OpManagerAgent.zip";
	public static String agent_DOWNLOAD_PATH = AGENT_DLD_DIR + File.separator + agent_DOWNLOAD;
}
