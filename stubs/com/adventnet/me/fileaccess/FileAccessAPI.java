// Stand-in for the host server's FileAccessAPI: acts on the local file system.
package com.adventnet.me.fileaccess;

import java.io.File;

public class FileAccessAPI {

	public boolean isFileExists(String path){
		return new File(path).exists();
	}

	public boolean deleteFile(String path){
		return new File(path).delete();
	}
}
