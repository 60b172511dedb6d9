/*
 * Writes log lines tagged with a numeric level: messages to standard output, errors to standard
 * error.
 */
package com.calvodex.opmanager.agent.logger;

public class AgentLogger {

	public static void printLog(int level, String message){
		System.out.println("[" + level + "] " + message);
	}

	public static void printErr(int level, String message, Exception e){
		System.err.println("[" + level + "] " + message);
		if(e != null){
			e.printStackTrace();
		}
	}
}
