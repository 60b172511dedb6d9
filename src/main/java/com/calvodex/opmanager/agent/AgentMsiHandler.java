/*
 * Builds the agent download zip and checks agent files against expected SHA-256 checksums held in
 * the static map agentChecksums. createAgentDownloadFile first checks the MSI against its cached
 * sum. It then writes the server info JSON, zips the MSI and JSON, and caches the new JSON and zip
 * sums. The MSI, installer and upgrader sums come only from populateAgentChecksumFromDB, which
 * must run first, or their expected value is "" and validation fails. Two fair read-write locks
 * pair the JSON and zip rewrites with their validations. setZipFileName renames the zip on probes
 * and moves or rebuilds its cached sum.
 */
package com.calvodex.opmanager.agent;

import com.adventnet.me.fileaccess.FileAccessAPI;
import com.adventnet.me.fileaccess.FileAccessUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.whitelist.handler.WhitelistHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.agent.logger.AgentLogger;
import com.calvodex.opmanager.agent.utils.AgentUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Lazily created singleton; its locks are per instance, so callers must go through getInstance to
 * share them.
 */
@SuppressWarnings("rawtypes")
public class AgentMsiHandler {

	/**
	 * volatile so the double-checked creation in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile AgentMsiHandler msiHandler = null;
	/**
	 * Guards the JSON checksum: a write lock while its sum is recomputed and cached, a read lock
	 * while it is validated.
	 */
	private ReadWriteLock agentJsonLock = new ReentrantReadWriteLock(true);
    /**
     * Same pairing for the download zip: a write lock in updateChecksumForFile and a read lock in
     * validateChecksumForFile.
     */
    private ReadWriteLock agentDldLock = new ReentrantReadWriteLock(true);
    /**
     * File name to lowercase hex SHA-256. It is static, so every caller shares one cache.
     */
    private static ConcurrentHashMap agentChecksums = new ConcurrentHashMap();

	public static AgentMsiHandler getInstance(){
		if(msiHandler == null){
			synchronized(AgentMsiHandler.class){
				// The second null check inside the lock stops two threads that both saw null from
				// each creating an instance.
				msiHandler = msiHandler == null ? new AgentMsiHandler() : msiHandler;
			} 
		}
		return msiHandler;
	}

	/*
	 * Validates the agent MSI checksum, regenerates the server info jsonfile
	 * and builds the agent download zip, auditing the result
	 */
	public boolean createAgentDownloadFile(){

		// Stays false unless the MSI check, the JSON write and the zip build all succeed; any
		// exception also leaves it false.
		boolean zipCreated = false;
		Properties auditProps = new Properties();
		auditProps.put("TIME",System.currentTimeMillis()+"");
		auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.agent.download.checksum")+"");
		auditProps.put("USERNAME","System");
		try {
			auditProps.put("CLIENTADDRESS",com.adventnet.nms.util.NmsUtil.localHostName);
			File zipFileDir = new File(AgentConstants.AGENT_DLD_DIR);
			if(!zipFileDir.exists()){
				zipFileDir.mkdirs();
			}

			FileAccessAPI fileAccessAPI = FileAccessUtil.getFileAccessAPI();
			// The old zip is deleted first, so a failed build leaves no earlier zip behind to be
			// served.
			if(fileAccessAPI.isFileExists(AgentConstants.agent_DOWNLOAD_PATH)){
				fileAccessAPI.deleteFile(AgentConstants.agent_DOWNLOAD_PATH);
			}

			// The order matters: the zip bundles the JSON, so the JSON must be rewritten and its
			// sum cached before zipping.
			if(validateChecksumForFile("OpManagerAgent.msi")){
				if(createServerInfoJsonFile()){
					zipCreated = createAgentDldZip();
				}
			}
		} catch (Exception e) {
			AgentLogger.printErr(1, "Exception Occured while processing Agent Download Validation",e);
		}

		// Shared flag that checkAndDownloadAgent and getExactFileChecksum read to skip rebuilding;
		// a failure resets it so the next call tries again.
		AgentUpgradeHandler.isZipUpdated = zipCreated;
		if(zipCreated)
		{
			// Success is audited at level 3 and failure at level 1, both under the same operation
			// id.
			auditProps.put("LEVEL",3);
			auditProps.put("DESCRIPTION",MessageFormat.format(com.adventnet.nms.util.NmsUtil.GetString("webclient.audit.agent.file.creation.success"),new Object[] {AgentConstants.agent_DOWNLOAD}));
			AgentLogger.printLog(1,"Agent Download ZipFile created Successfully!!!!");
		}
		else
		{
			auditProps.put("LEVEL",1);
			auditProps.put("DESCRIPTION",MessageFormat.format(com.adventnet.nms.util.NmsUtil.GetString("webclient.audit.agent.checksum.valid.failure"),new Object[] {AgentConstants.agent_DOWNLOAD}));
			AgentLogger.printLog(1,"Failed to Create Agent Download ZipFile!!!!");
		}
		AuditUtil.getInstance().auditEntry(auditProps);

		return zipCreated;
	}

	/**
	 * Writes the MSI and JSON into the zip, each entry named by the file's base name, then
	 * computes and caches the zip's sum. Returns false on any exception.
	 */
	private boolean createAgentDldZip(){

		BufferedInputStream bis = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean zipCreated = true;
		try{
			File zipFileDir = new File(AgentConstants.AGENT_DLD_DIR);
			fos = new FileOutputStream(zipFileDir.getPath()+File.separator+AgentConstants.agent_DOWNLOAD);
			ZipOutputStream out = new ZipOutputStream(fos);
			int bytesIn = 0;
			byte[] data = new byte[3072];
			List<File> files = new ArrayList();
			files.add(new File(AgentConstants.AGENT_MSI_PATH));
			files.add(new File(AgentConstants.AGENT_JSON_PATH));

			// Each file's streams are closed at the end of its pass, because the next pass
			// reassigns fis and bis and the earlier ones would otherwise stay open.
			for(File file : files) {

				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);

				ZipEntry entry = new ZipEntry(file.getName());
				out.putNextEntry(entry);
				/*adds the file in Zip*/
				while ((bytesIn = bis.read(data)) != -1) {
					out.write(data, 0, bytesIn);
				}/*loop ends*/
				out.closeEntry();
				out.flush();

				try {
					if (bis != null) {
						bis.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					AgentLogger.printErr(4, "Ignore this error ", e);
				}
			}/*loop ends*/
			// Closing the zip writes its central directory, so the checksum on the next line
			// covers the finished archive.
			out.close();
			zipCreated = updateChecksumForFile(AgentConstants.agent_DOWNLOAD);
		} catch (Exception e) {
			AgentLogger.printErr(1, "Error occured while creating Agent Download Zip File.",e);
			zipCreated=false;
		} finally {
			try{
				if(fos != null){
					fos.close();
				}
				if(bis != null){
					bis.close();
				}
				if(fis != null){
					fis.close();
				}
			}catch(Exception e)
			{
				AgentLogger.printErr(4, "Ignore this error ", e);
			}
		}
		return zipCreated;
	}

	private boolean createServerInfoJsonFile(){

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		boolean result = false;

		try {
			File agentJsonFile = new File(AgentConstants.AGENT_JSON_PATH);
			// Canonical paths resolve ".." and symbolic links before the prefix test. For example,
			// with server.home at /opt/srv, a JSON path resolving to /opt/srv/conf/x.json passes
			// and /tmp/x.json is skipped with false.
			if( ! agentJsonFile.getCanonicalPath().startsWith(new File(System.getProperty("server.home")).getCanonicalPath())) {
				AgentLogger.printLog(1, "Agent ServerInfo JsonFile creation Skipped, since filepath is invalid/outof scope");
				return false;
			}
			FileAccessAPI fileAccessAPI = FileAccessUtil.getFileAccessAPI();
			if(fileAccessAPI.isFileExists(AgentConstants.AGENT_JSON_PATH)){
				fileAccessAPI.deleteFile(AgentConstants.AGENT_JSON_PATH);
			}

			// The JSON content is whatever getAgentServerInfo returns, serialized by
			// AgentUtil.mapToJSON.
			Map jsonMap = AgentUtil.getInstance().getAgentServerInfo();

			fos = new FileOutputStream(agentJsonFile);
			// Written as UTF-16LE; this Java charset writes no byte-order mark, so the file holds
			// only the encoded characters.
			Charset charset = Charset.forName("UTF-16LE");
			osw = new OutputStreamWriter(fos,charset);

			String jsonString = new String(AgentUtil.mapToJSON(jsonMap).getBytes("UTF-16LE"), "UTF-16LE");
			osw.write(jsonString);
			// Flushed before hashing so the checksum covers every written character; the
			// unbuffered FileOutputStream then holds all bytes.
			osw.flush();
			result = updateChecksumForFile("OPMAgentServerInfo.json");
		}catch(Exception ex){
			AgentLogger.printErr(1,"Error occured while creating Agent ServerInfo JsonFile.",ex);
		}
		finally{
			try{
				if(osw != null){
					osw.close();
				}
				if(fos != null){
					fos.close();
				}

			} catch (Exception e) {
				AgentLogger.printErr(4, "Ignore this error ", e);
			}
		}
		return result;
	}

	/**
	 * Returns "" when the path is not whitelisted or the file does not exist, so callers treat an
	 * empty result as missing or out of scope. Exceptions are logged and rethrown.
	 */
	private String getFileChecksum( String fileName ) throws Exception{
		FileInputStream fis = null;
		StringBuilder  checkSum = new StringBuilder();
		try {
			MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
			File inputFile = new File(fileName);
			if( AgentUtil.getInstance().validateWhitelistedPath(inputFile) ) {
				if (inputFile.exists()) {
					fis = new FileInputStream(inputFile);
					byte[] byteArray = new byte[1024];
					int bytesCount = 0;

					while ((bytesCount = fis.read(byteArray)) != -1) {
						sha256Digest.update(byteArray, 0, bytesCount);
					};
					byte[] bytes = sha256Digest.digest();
					for (int i = 0; i < bytes.length; i++) {
						// Adding 0x100 makes each byte three hex digits, and dropping the first
						// keeps two with any leading zero. For example, 0x0a gives 266, "10a",
						// then "0a". A full digest is 64 characters.
						checkSum.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
					}
				}
			} else {
				AgentLogger.printLog(1, "AgentMsiHandler :: getFileChecksum : "+fileName+" : Not whitelisted");
			}
		} catch(Exception e) {
			OpManagerLogger.printErr(1, "Exception in getFileChecksum() AgentMsiHandler Checksum Util " +e.getMessage(),e);
			e.printStackTrace();
			throw e;
		} finally {
			try{
				if (fis != null) {
					fis.close();
		        }
			} catch(Exception e){}
		}
		return checkSum.toString();
	}

	/**
	 * The checks run in order and the first failure wins: missing MSI or JSON, bad MSI or JSON
	 * sum, missing installers, bad installer sums. Any exception gives "FAILED_UNKNOWN".
	 */
	public String deployAgentPreValidation(){
		try{
			if(!new File(AgentConstants.AGENT_MSI_PATH).exists() || !new File(AgentConstants.AGENT_JSON_PATH).exists()){
				return "FAILED_FILE_NOT_FOUND";
			}else if(!(validateChecksumForFile("OpManagerAgent.msi") && validateChecksumForFile("OPMAgentServerInfo.json"))){
				return "FAILED_CHECKSUM";
			}else if(!new File(AgentConstants.AGENT_INSTALLER_PATH).exists() || !new File(AgentConstants.AGENT_INSTALLER_SVC_PATH).exists()){
				return "FAILED_INSTALLER_DISABLED";
			}else if(!(validateChecksumForFile("OPMAgentInstaller.exe") && validateChecksumForFile("OPMAgentInstallerSvc.exe"))){
				return "FAILED_CHECKSUM";
			}
		}catch(Exception e){
			AgentLogger.printErr(1, "Exception occured on validation during deploy Agent",e);
			return "FAILED_UNKNOWN";
		}
		return "ERROR_SUCCESS";
	}

	/**
	 * Compares the file's current SHA-256 with the cached expected sum. Only the JSON and zip
	 * branches take a read lock, and a name matching no branch returns false.
	 */
	public boolean validateChecksumForFile(String fileName){
		boolean legit=false;
		Lock readLock = null;

		try{
			if(fileName.equals("OPMAgentServerInfo.json")) {
				readLock = agentJsonLock.readLock();
                readLock.lock();
				String signatureFromFile = getFileChecksum(AgentConstants.AGENT_JSON_PATH);
				// A non-empty on-disk sum is required, so a missing or non-whitelisted file fails
				// even when the expected sum is also "".
				if(!isStringNullOrEmpty(signatureFromFile) && signatureFromFile.equals(getExactFileChecksum("OPMAgentServerInfo.json"))){
					legit = true;
				}
            }else if(fileName.equals(AgentConstants.agent_DOWNLOAD)) {
                // Taken before the read lock: a missing sum rebuilds the zip, which needs the write lock.
                String expectedZipChecksum = getExactFileChecksum(AgentConstants.agent_DOWNLOAD);
                readLock = agentDldLock.readLock();
                readLock.lock();
				String signatureZipFromFile = getFileChecksum(AgentConstants.agent_DOWNLOAD_PATH);
				if(!isStringNullOrEmpty(signatureZipFromFile) && signatureZipFromFile.equals(expectedZipChecksum)){
					legit = true;
				}
            }else if(fileName.equals("OpManagerAgent.msi")){
            	// The MSI, installer and upgrader sums are never rewritten here, so these branches
            	// run without a lock.
            	String signatureFromFile = getFileChecksum(AgentConstants.AGENT_MSI_PATH);
				if(!isStringNullOrEmpty(signatureFromFile) && signatureFromFile.equals(getExactFileChecksum("OpManagerAgent.msi"))){
					legit = true;
				}
            }else if(fileName.equals("OPMAgentInstaller.exe")){
            	String signatureFromFile = getFileChecksum(AgentConstants.AGENT_INSTALLER_PATH);
				if(!isStringNullOrEmpty(signatureFromFile) && signatureFromFile.equals(getExactFileChecksum("OPMAgentInstaller.exe"))){
					legit = true;
				}
            }else if(fileName.equals("OPMAgentInstallerSvc.exe")){
            	String signatureFromFile = getFileChecksum(AgentConstants.AGENT_INSTALLER_SVC_PATH);
				if(!isStringNullOrEmpty(signatureFromFile) && signatureFromFile.equals(getExactFileChecksum("OPMAgentInstallerSvc.exe"))){
					legit = true;
				}
            }else if(fileName.equals("OpManagerAgentUpgrade.exe")){
            	String signatureFromFile = getFileChecksum(AgentConstants.AGENT_UPGRADER_PATH);
				if(!isStringNullOrEmpty(signatureFromFile) && signatureFromFile.equals(getExactFileChecksum("OpManagerAgentUpgrade.exe"))){
					legit = true;
				}
            }
		}catch(Exception ex){
				AgentLogger.printErr(1, "Error occured while validating checksum for Agent file"+fileName,ex);
		}
		finally{
		          // readLock is null on the unlocked branches, and also when an exception is
		          // thrown before a lock is assigned.
		          if (readLock != null) {
		              readLock.unlock();
		          }
		}
		if(!legit) {
			AgentLogger.printLog(1, "Agent File Operation :: Checksum Validation failed for file "+fileName);
		}

		return legit;
	}

	/**
	 * Shown callers pass only the JSON name or the zip name, the two names that take a write lock
	 * here. The lock covers both the hash and the cache update, so a validation cannot read a
	 * half-updated pair.
	 */
	private boolean updateChecksumForFile(String fileName) {

		Lock writeLock = null;
		boolean uptResult = false;

	    try{
	    	String SHA256FromFile = "";
	    	 if(fileName.equals("OPMAgentServerInfo.json")) {
	    		 writeLock = agentJsonLock.writeLock();
                 writeLock.lock();
	    		 SHA256FromFile = getFileChecksum(AgentConstants.AGENT_JSON_PATH);
	    	 }else if(fileName.equals(AgentConstants.agent_DOWNLOAD)) {
	    		 writeLock = agentDldLock.writeLock();
                 writeLock.lock();
	    		 SHA256FromFile = getFileChecksum(AgentConstants.agent_DOWNLOAD_PATH);
	    	 }

	    	 // An empty sum means the file is missing or out of scope; the cache keeps its old
	    	 // value and the method returns false.
	    	 if(!SHA256FromFile.equals("")){
	    		 setAgentFileChecksum(fileName, SHA256FromFile);
	    		 uptResult = true;
	    	 }
		}catch(Exception ex){
			AgentLogger.printErr(1, "Error occured on updating checksum for Agent file"+fileName,ex);
		}
	    finally{
	      writeLock.unlock();
	    }
	    return uptResult;
	}


	/**
	 * dldZipCreated starts true, so when the zip is already marked built the method goes straight
	 * to validating it.
	 */
	public boolean checkAndDownloadAgent(){

		boolean dldValidation = false;
		boolean dldZipCreated = true;
		try
		{
			if(!AgentUpgradeHandler.isZipUpdated)  // NO I18N
			{
				dldZipCreated = createAgentDownloadFile();
			}
			if(dldZipCreated){
				dldValidation = validateChecksumForFile(AgentConstants.agent_DOWNLOAD);
			}
		}
		catch(Exception e){e.printStackTrace();}

		return dldValidation;
	}

	/**
	 * Hashes the given file and stores the sum per agent key with AgentRequestHandler. An empty
	 * sum, from a missing or non-whitelisted file, stores nothing.
	 */
	public void addQueryconfChecksum(String fileName,String agentKey){
		if((fileName != null) && !fileName.equals("")){
			try{
				String checksum=getFileChecksum(fileName);
				if(checksum != null && !"".equals(checksum)){
						AgentRequestHandler.getInstance().setQueryconfChecksum(agentKey,checksum);
				}else{
					AgentLogger.printLog(1, "Ignoring the getQueryconfChecksum method as the file "+fileName+" is out of scope ");
				}
			}catch(Exception e){
				AgentLogger.printErr(1, " Error occured on adding checksum entry for queryconf file download request for the agent "+agentKey,e);
			}
		}else{
			AgentLogger.printLog(1, "The fileName inside addQueryconfChecksum is null and hence failed to generate checksum");
		}
	}

    /**
     * The MSI and upgrader are looked up under "" and the installers under "/bin". An exception is
     * only printed, so sums stored before it stay and later ones are absent.
     */
    public void populateAgentChecksumFromDB() throws Exception {
        try{
        	WhitelistHandler whitelistHandler = WhitelistHandler.getInstance();
        	agentChecksums.put("OpManagerAgent.msi", whitelistHandler.getFileChecksumFromDB("","OpManagerAgent.msi"));
            agentChecksums.put("OpManagerAgentUpgrade.exe", whitelistHandler.getFileChecksumFromDB("","OpManagerAgentUpgrade.exe"));
            agentChecksums.put("OPMAgentInstaller.exe", whitelistHandler.getFileChecksumFromDB("/bin","OPMAgentInstaller.exe"));
            agentChecksums.put("OPMAgentInstallerSvc.exe", whitelistHandler.getFileChecksumFromDB("/bin","OPMAgentInstallerSvc.exe"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" on a miss. Only the zip name triggers a rebuild, and only while the zip is not
     * marked built; otherwise a miss stays "".
     */
    public String getExactFileChecksum(String fileName) {
           String checksum = "";
         if(agentChecksums.containsKey(fileName)) {
             checksum = (String)agentChecksums.get(fileName);
         } else if (fileName.equals(AgentConstants.agent_DOWNLOAD)) {
             AgentLogger.printLog(3,"AgentMSIHandler :: Checksum not found in cache for file "+ fileName +" ,hence going to regenerate the file again.");
             if(!AgentUpgradeHandler.isZipUpdated)  // NO I18N
             {
                 if(createAgentDownloadFile()) {
                     if (agentChecksums.containsKey(fileName)) {
                         checksum = (String) agentChecksums.get(fileName);
                     }
                 }
             }
         }
         return checksum;
    }

    /**
     * Only the zip and JSON sums can be set here, so the database-loaded MSI and installer sums
     * cannot be overwritten.
     */
    public void setAgentFileChecksum(String fileName, String checksum) {
        if(fileName.equals(AgentConstants.agent_DOWNLOAD) || fileName.equals("OPMAgentServerInfo.json")) {
            agentChecksums.put(fileName, checksum);
        }
    }

    /**
     * Returns the removed checksum, or null when the name is empty or not cached.
     */
    public String removeAgentFileChecksum(String fileName) {
        if(!isStringNullOrEmpty(fileName)) {
            if(agentChecksums.containsKey(fileName)) {
                return (String) agentChecksums.remove(fileName);
            }
        }
        return null;
    }

    public boolean isStringNullOrEmpty(String str) {
        if(str != null && !str.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Acts only on a probe with a non-empty name. For example, "abc" makes the zip
     * "OpManagerAgent_abc.zip" under AGENT_DLD_DIR. At startup only the names change; otherwise
     * the old file is reused or rebuilt.
     */
    public void setZipFileName(String newName, boolean isStartup) {
        try {
            if(newName!=null && !newName.equals("")) {
                if(NmsUtil.isProbe) {
                	String oldPath = AgentConstants.agent_DOWNLOAD_PATH;
                    String oldName = AgentConstants.agent_DOWNLOAD;
                    AgentConstants.agent_DOWNLOAD = "OpManagerAgent_" + newName + ".zip";
                    AgentConstants.agent_DOWNLOAD_PATH = AgentConstants.AGENT_DLD_DIR + File.separator + AgentConstants.agent_DOWNLOAD;
                    if(!isStartup) {
                        boolean isUpdated = true;
                        File file = new File(oldPath);
                        // The old key is removed first, so the cache never keeps a sum under a
                        // name that is no longer served.
                        String checksum = removeAgentFileChecksum(oldName);
                        AgentLogger.printLog(3,"Going to rename the " + oldName + " to " + AgentConstants.agent_DOWNLOAD);
                        if(file.exists()) {
                            // The old zip is reused only if its contents still match the cached
                            // checksum and it could be moved; the checksum then moves to the new
                            // name. Otherwise the zip is deleted and rebuilt.
                            if(checksum != null && checksum.equals(getFileChecksum(oldPath)) && file.renameTo(new File(AgentConstants.agent_DOWNLOAD_PATH))) {
                                setAgentFileChecksum(AgentConstants.agent_DOWNLOAD, checksum);
                                AgentLogger.printLog(3,AgentConstants.agent_DOWNLOAD+" file renamed successfully");
                            } else {
                                AgentLogger.printLog(3,"Checksum mismatch or rename failure for " + oldName + " and hence deleting it, creating " + AgentConstants.agent_DOWNLOAD + " freshly");
                                file.delete();
                                isUpdated = createAgentDownloadFile();
                            }
                        } else {
                            AgentLogger.printLog(3,oldName+" file not found and hence trying to create "+AgentConstants.agent_DOWNLOAD+" freshly");
                            isUpdated = createAgentDownloadFile();
                        }
                        // isUpdated stays true on a successful rename, so the audit entry is
                        // written for a rename as well as for a rebuild.
                        if(isUpdated) {
                            Properties auditProps = new Properties();
                            auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.agent.download.checksum") + "");
                            auditProps.put("TIME", System.currentTimeMillis() + "");
                            auditProps.put("DESCRIPTION", MessageFormat.format(com.adventnet.nms.util.NmsUtil.GetString("webclient.audit.agent.file.rename.success"), new Object[]{oldName, AgentConstants.agent_DOWNLOAD}));
                            auditProps.put("MOID", "-1");
                            auditProps.put("LEVEL", 3);
                            auditProps.put("USERNAME", "System");
                            auditProps.put("CLIENTADDRESS", NmsUtil.localHostName);
                            AuditUtil.getInstance().auditEntry(auditProps);
                        } else {
                            AgentLogger.printLog(3,"Failed to rename/create "+AgentConstants.agent_DOWNLOAD +" file");
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
