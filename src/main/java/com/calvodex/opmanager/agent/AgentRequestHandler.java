package com.calvodex.opmanager.agent;

import java.util.concurrent.ConcurrentHashMap;

public class AgentRequestHandler {

	private static AgentRequestHandler requestHandler = new AgentRequestHandler();
	/**
	 * Keys are agent keys and values are the hex SHA-256 of the queryconf file sent to that agent.
	 */
	ConcurrentHashMap queryconfChecksums = new ConcurrentHashMap();

	public static AgentRequestHandler getInstance(){
		return requestHandler;
	}

	public void setQueryconfChecksum(String agentKey, String checksum){
		queryconfChecksums.put(agentKey, checksum);
	}
}
