/*
 * Wraps one FTP client for a connect-then-upload sequence. ftpConnect opens the control
 * connection, switches to passive mode and logs in. Each ftpUpload then sends one local file in
 * binary mode. Both methods report failure as false and log IO errors.
 */
package com.welnero.bagpickmain;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores photos on an FTP server: connect and log in once, then upload.
 */
public class FTPClientFunctions {

	/**
	 * One client per instance, so uploads only succeed on the instance whose ftpConnect returned
	 * true.
	 */
	private FTPClient ftpClient = new FTPClient();

	public boolean ftpConnect(String host, String user, String pass, int port) {
		try {
			ftpClient.connect(host, port);
			// Only a positive completion reply (2xx) goes on to login; any other greeting closes
			// the connection and yields false.
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				ftpClient.enterLocalPassiveMode();
				return ftpClient.login(user, pass);
			}
			ftpClient.disconnect();
		} catch (IOException e) {
			Log.e("ftp", "连接失败: " + e);
		}
		return false;
	}

	public boolean ftpUpload(String localPath, String remoteName, String remoteDir) {
		try (InputStream in = new FileInputStream(localPath)) {
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// A null or empty directory stores into the current working directory. A directory
			// change persists and is relative, so a later call resolves under the directory
			// entered earlier.
			if (remoteDir != null && !remoteDir.equals("") && !ftpClient.changeWorkingDirectory(remoteDir)) {
				return false;
			}
			return ftpClient.storeFile(remoteName, in);
		} catch (IOException e) {
			Log.e("ftp", "上传失败: " + e);
			return false;
		}
	}
}
