/*
 * Shared helpers for agent code: a check that a file resolves under server.home, and a map of this
 * server's name and probe flag serialized as JSON.
 */
package com.calvodex.opmanager.agent.utils;

import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgentUtil {

	private static AgentUtil agentUtil = new AgentUtil();

	public static AgentUtil getInstance(){
		return agentUtil;
	}

	/**
	 * True when the file's canonical path lies under server.home.
	 */
	public boolean validateWhitelistedPath(File file) throws IOException {
		// Both sides are made canonical first, so ".." segments and symbolic links cannot carry a
		// path outside server.home, and the Path prefix test matches whole name segments rather
		// than raw characters.
		return file.getCanonicalFile().toPath().startsWith(new File(System.getProperty("server.home")).getCanonicalFile().toPath());
	}

	public Map getAgentServerInfo(){
		Map serverInfo = new HashMap();
		serverInfo.put("ServerName", NmsUtil.localHostName);
		serverInfo.put("IsProbe", NmsUtil.isProbe);
		return serverInfo;
	}

	public static String mapToJSON(Map map){
		return new JSONObject(map).toString();
	}
}
