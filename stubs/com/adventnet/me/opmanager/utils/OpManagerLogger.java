// Stand-in for the host server's OpManagerLogger: errors go to standard error with the stack trace.
package com.adventnet.me.opmanager.utils;

public class OpManagerLogger {

	public static void printErr(int level, String message, Exception e){
		System.err.println("[" + level + "] " + message);
		if(e != null){
			e.printStackTrace();
		}
	}
}
