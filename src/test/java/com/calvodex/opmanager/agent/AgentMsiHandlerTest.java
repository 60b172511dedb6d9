/*
 * Tests the AgentMsiHandler singleton against a scratch server.home tree holding small fake agent
 * files and a whitelist of their SHA-256 sums. The handler's checksum cache,
 * AgentUpgradeHandler.isZipUpdated, the zip name and path in AgentConstants, and NmsUtil.isProbe
 * are all static or singleton state shared by every test. setUp rebuilds the tree and resets each
 * of them before every test, so the tests can run in any order. The tests only assert the
 * handler's results and the files it leaves behind.
 */
package com.calvodex.opmanager.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AgentMsiHandlerTest {

	/**
	 * Comes from -Dserver.home, and setUp deletes everything under it, so it must point at a
	 * throwaway directory.
	 */
	private static final Path HOME = Paths.get(System.getProperty("server.home"));
	/**
	 * Every file name whose checksum the handler may cache during a test, including the probe zip
	 * names p1 to p4 that setZipFileName creates; setUp clears each so a sum cannot leak into the
	 * next test.
	 */
	private static final String[] CACHED = {"OpManagerAgent.msi", "OpManagerAgentUpgrade.exe", "OPMAgentInstaller.exe",
			"OPMAgentInstallerSvc.exe", "OPMAgentServerInfo.json", "OpManagerAgent.zip", "OpManagerAgent_p1.zip",
			"OpManagerAgent_p2.zip", "OpManagerAgent_p3.zip", "OpManagerAgent_p4.zip"};

	/**
	 * One instance for all tests, so its cache outlives each test method unless setUp clears it.
	 */
	private AgentMsiHandler msiHandler = AgentMsiHandler.getInstance();

	@BeforeEach
	void setUp() throws Exception {
		if(Files.exists(HOME)){
			try (Stream<Path> paths = Files.walk(HOME)) {
				// Reverse order deletes children before their parent directories, because
				// File.delete cannot remove a directory that still has entries.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(HOME.resolve("bin"));
		Files.createDirectories(HOME.resolve("conf"));
		write("OpManagerAgent.msi", "msi bytes");
		write("OpManagerAgentUpgrade.exe", "upgrader bytes");
		write("bin/OPMAgentInstaller.exe", "installer bytes");
		write("bin/OPMAgentInstallerSvc.exe", "installer service bytes");
		// Keys are "/" plus the path relative to server.home, and the sums come from the bytes
		// just written, so every file matches until a test rewrites it.
		Files.writeString(HOME.resolve("conf/whitelist.properties"),
				"/OpManagerAgent.msi=" + sha("OpManagerAgent.msi") + "\n"
				+ "/OpManagerAgentUpgrade.exe=" + sha("OpManagerAgentUpgrade.exe") + "\n"
				+ "/bin/OPMAgentInstaller.exe=" + sha("bin/OPMAgentInstaller.exe") + "\n"
				+ "/bin/OPMAgentInstallerSvc.exe=" + sha("bin/OPMAgentInstallerSvc.exe") + "\n");
		for(String name : CACHED){
			msiHandler.removeAgentFileChecksum(name);
		}
		// Tests change these statics (the probe test renames the zip and sets isProbe), so they
		// are put back to their defaults here.
		AgentUpgradeHandler.isZipUpdated = false;
		AgentConstants.agent_DOWNLOAD = "OpManagerAgent.zip";
		AgentConstants.agent_DOWNLOAD_PATH = AgentConstants.AGENT_DLD_DIR + File.separator + AgentConstants.agent_DOWNLOAD;
		NmsUtil.isProbe = false;
		// Runs after the cache entries are removed, so the cache starts from the whitelist sums
		// written above.
		msiHandler.populateAgentChecksumFromDB();
	}

	private static void write(String name, String content) throws Exception {
		Files.writeString(HOME.resolve(name), content);
	}

	private static String sha(String name) throws Exception {
		// Lowercase hex, the same form the whitelist and getExactFileChecksum use, so results
		// compare as plain strings.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(HOME.resolve(name))));
	}

	@Test
	void createAgentDownloadFileBuildsZipOnlyForValidMsi() throws Exception {
		assertTrue(msiHandler.createAgentDownloadFile());
		assertTrue(AgentUpgradeHandler.isZipUpdated);
		List<String> names = new ArrayList<>();
		String json = null;
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(AgentConstants.agent_DOWNLOAD_PATH))) {
			for(ZipEntry entry; (entry = zip.getNextEntry()) != null; ){
				names.add(entry.getName());
				if(entry.getName().equals("OPMAgentServerInfo.json")){
					// The JSON entry is read as UTF-16LE, so the handler is expected to write it
					// in that encoding.
					json = new String(zip.readAllBytes(), StandardCharsets.UTF_16LE);
				}
			}
		}
		// Only the msi and the server info JSON go into the zip, in that order; the upgrader and
		// installers are left out.
		assertEquals(List.of("OpManagerAgent.msi", "OPMAgentServerInfo.json"), names);
		assertEquals(NmsUtil.localHostName, new JSONObject(json).getString("ServerName"));

		// New bytes no longer match the whitelisted sum, so the rebuild must fail, delete the zip
		// and clear isZipUpdated.
		write("OpManagerAgent.msi", "changed msi bytes");
		assertFalse(msiHandler.createAgentDownloadFile());
		assertFalse(new File(AgentConstants.agent_DOWNLOAD_PATH).exists());
		assertFalse(AgentUpgradeHandler.isZipUpdated);
	}

	@Test
	void deployAgentPreValidationReportsFirstFailure() throws Exception {
		assertTrue(msiHandler.createAgentDownloadFile());
		Files.delete(HOME.resolve("OpManagerAgent.msi"));
		assertEquals("FAILED_FILE_NOT_FOUND", msiHandler.deployAgentPreValidation());
		write("OpManagerAgent.msi", "changed msi bytes");
		assertEquals("FAILED_CHECKSUM", msiHandler.deployAgentPreValidation());
		write("OpManagerAgent.msi", "msi bytes");
		Files.delete(HOME.resolve("bin/OPMAgentInstallerSvc.exe"));
		// A missing installer service gives its own code, while a changed one gives
		// FAILED_CHECKSUM.
		assertEquals("FAILED_INSTALLER_DISABLED", msiHandler.deployAgentPreValidation());
		write("bin/OPMAgentInstallerSvc.exe", "changed installer service bytes");
		assertEquals("FAILED_CHECKSUM", msiHandler.deployAgentPreValidation());
		write("bin/OPMAgentInstallerSvc.exe", "installer service bytes");
		assertEquals("ERROR_SUCCESS", msiHandler.deployAgentPreValidation());
	}

	@Test
	void validateChecksumForFileComparesWithWhitelist() throws Exception {
		assertTrue(msiHandler.validateChecksumForFile("OpManagerAgentUpgrade.exe"));
		write("OpManagerAgentUpgrade.exe", "changed upgrader bytes");
		assertFalse(msiHandler.validateChecksumForFile("OpManagerAgentUpgrade.exe"));
		// A file with no whitelist entry fails validation.
		assertFalse(msiHandler.validateChecksumForFile("whitelist.properties"));
		Files.delete(HOME.resolve("OpManagerAgent.msi"));
		msiHandler.removeAgentFileChecksum("OpManagerAgent.msi");
		assertFalse(msiHandler.validateChecksumForFile("OpManagerAgent.msi"));
	}

	@Test
	void checkAndDownloadAgentBuildsZipThenDetectsChange() throws Exception {
		assertTrue(msiHandler.checkAndDownloadAgent());
		Files.writeString(Paths.get(AgentConstants.agent_DOWNLOAD_PATH), "changed zip");
		assertFalse(msiHandler.checkAndDownloadAgent());
	}

	@Test
	void validateChecksumForFileBuildsZipWhenNotCached() {
		// Preemptive timeout stops the test instead of letting it hang if building a zip that is
		// not yet cached blocks.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> msiHandler.validateChecksumForFile("OpManagerAgent.zip")));
		assertTrue(new File(AgentConstants.agent_DOWNLOAD_PATH).exists());
	}

	@Test
	void addQueryconfChecksumRecordsOnlyFilesUnderServerHome() throws Exception {
		// The singleton's map lives through all tests, so the keys agent1 to agent3 are used only
		// here.
		Map recorded = AgentRequestHandler.getInstance().queryconfChecksums;
		write("conf/queryconf.xml", "<queries/>");
		msiHandler.addQueryconfChecksum(HOME.resolve("conf/queryconf.xml").toString(), "agent1");
		assertEquals(sha("conf/queryconf.xml"), recorded.get("agent1"));

		// Lies in the parent of server.home, so it falls outside the path check; like the empty
		// path below, it must record nothing.
		Path outside = HOME.getParent().resolve("queryconf-outside.xml");
		Files.writeString(outside, "<queries/>");
		msiHandler.addQueryconfChecksum(outside.toString(), "agent2");
		msiHandler.addQueryconfChecksum("", "agent3");
		assertNull(recorded.get("agent2"));
		assertNull(recorded.get("agent3"));
	}

	@Test
	void checksumCacheKeepsWhitelistedSums() throws Exception {
		assertEquals(sha("OpManagerAgent.msi"), msiHandler.getExactFileChecksum("OpManagerAgent.msi"));
		assertEquals(sha("bin/OPMAgentInstaller.exe"), msiHandler.getExactFileChecksum("OPMAgentInstaller.exe"));
		// Setting "0" does not displace the sum already cached from the whitelist.
		msiHandler.setAgentFileChecksum("OpManagerAgent.msi", "0");
		assertEquals(sha("OpManagerAgent.msi"), msiHandler.getExactFileChecksum("OpManagerAgent.msi"));
		// Removal returns the cached sum, and after it the lookup yields an empty string rather
		// than null.
		assertEquals(sha("OpManagerAgentUpgrade.exe"), msiHandler.removeAgentFileChecksum("OpManagerAgentUpgrade.exe"));
		assertEquals("", msiHandler.getExactFileChecksum("OpManagerAgentUpgrade.exe"));
	}

	@Test
	void setZipFileNameRenamesOrRebuildsOnProbeOnly() throws Exception {
		NmsUtil.isProbe = true;
		// With true, only the name and path change, and no zip exists yet under the new name.
		msiHandler.setZipFileName("p1", true);
		assertEquals("OpManagerAgent_p1.zip", AgentConstants.agent_DOWNLOAD);
		assertEquals(AgentConstants.AGENT_DLD_DIR + File.separator + "OpManagerAgent_p1.zip", AgentConstants.agent_DOWNLOAD_PATH);
		assertFalse(new File(AgentConstants.agent_DOWNLOAD_PATH).exists());

		assertTrue(msiHandler.createAgentDownloadFile());
		String checksum = msiHandler.getExactFileChecksum("OpManagerAgent_p1.zip");
		File p1 = new File(AgentConstants.agent_DOWNLOAD_PATH);
		// With false, the existing zip moves to the new name, the old file is gone, and its cached
		// sum carries over.
		msiHandler.setZipFileName("p2", false);
		assertFalse(p1.exists());
		assertEquals(checksum, msiHandler.getExactFileChecksum("OpManagerAgent_p2.zip"));
		assertTrue(msiHandler.validateChecksumForFile("OpManagerAgent_p2.zip"));

		// After the p2 zip is overwritten, renaming to p3 still has to leave a p3 zip that passes
		// validation, and p2 must be gone.
		Files.writeString(Paths.get(AgentConstants.agent_DOWNLOAD_PATH), "changed zip");
		msiHandler.setZipFileName("p3", false);
		assertFalse(new File(AgentConstants.AGENT_DLD_DIR, "OpManagerAgent_p2.zip").exists());
		assertTrue(msiHandler.validateChecksumForFile("OpManagerAgent_p3.zip"));

		// The rename cannot replace a folder left at the new name, so the zip is rebuilt there.
		Files.createDirectory(Paths.get(AgentConstants.AGENT_DLD_DIR, "OpManagerAgent_p4.zip"));
		msiHandler.setZipFileName("p4", false);
		assertTrue(msiHandler.validateChecksumForFile("OpManagerAgent_p4.zip"));

		// With the probe flag off, setZipFileName leaves the name at p4.
		NmsUtil.isProbe = false;
		msiHandler.setZipFileName("p5", false);
		assertEquals("OpManagerAgent_p4.zip", AgentConstants.agent_DOWNLOAD);
	}
}
