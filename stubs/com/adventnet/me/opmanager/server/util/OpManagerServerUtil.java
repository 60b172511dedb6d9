// Stand-in for the host server's OpManagerServerUtil: only its table of audit operation ids.
package com.adventnet.me.opmanager.server.util;

import java.util.HashMap;
import java.util.Map;

public class OpManagerServerUtil {

	public static Map auditOperations = new HashMap();

	static {
		auditOperations.put("webclient.audit.agent.download.checksum", 1);
	}
}
