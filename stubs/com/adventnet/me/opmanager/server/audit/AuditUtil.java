// Stand-in for the host server's AuditUtil: an audit entry is printed on one line to standard output.
package com.adventnet.me.opmanager.server.audit;

import java.util.Properties;

public class AuditUtil {

	private static final AuditUtil auditUtil = new AuditUtil();

	public static AuditUtil getInstance(){
		return auditUtil;
	}

	public void auditEntry(Properties auditProps){
		System.out.println("AUDIT " + auditProps);
	}
}
