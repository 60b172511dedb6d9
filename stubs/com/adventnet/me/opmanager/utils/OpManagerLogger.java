// Stand-in for the host server's OpManagerLogger: errors go to AgentLogger's standard error output.
package com.adventnet.me.opmanager.utils;

import com.calvodex.opmanager.agent.logger.AgentLogger;

public class OpManagerLogger {

	public static void printErr(int level, String message, Exception e){
		AgentLogger.printErr(level, message, e);
	}
}
