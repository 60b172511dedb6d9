// Stand-in for the host server's FileAccessUtil: hands out the local file system FileAccessAPI.
package com.adventnet.me.fileaccess;

public class FileAccessUtil {

	private static final FileAccessAPI fileAccessAPI = new FileAccessAPI();

	public static FileAccessAPI getFileAccessAPI(){
		return fileAccessAPI;
	}
}
