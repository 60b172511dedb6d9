import com.calvodex.opmanager.agent.AgentMsiHandler;

/**
 * Does the host server's part: loads the trusted checksums, builds the agent download zip and
 * checks it. Run with -Dserver.home=DIR.
 */
public class AgentDownloadExample {

	public static void main(String[] args) throws Exception {
		AgentMsiHandler msiHandler = AgentMsiHandler.getInstance();
		msiHandler.populateAgentChecksumFromDB();
		System.out.println("createAgentDownloadFile: " + msiHandler.createAgentDownloadFile());
		System.out.println("deployAgentPreValidation: " + msiHandler.deployAgentPreValidation());
		System.out.println("checkAndDownloadAgent: " + msiHandler.checkAndDownloadAgent());
	}
}
