/*
 * Runs FTPClientFunctions against an in-memory fake FTP server whose account home is /up and which
 * holds one subdirectory, /up/img.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FtpTest {
	@Test
	public void storesFileBytesRefusesBadPasswordAndMissingDir() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		// Port 0 lets the server pick a free port, read back once it has started.
		ftp.setServerControlPort(0);
		ftp.addUserAccount(new UserAccount("pz", "4444", "/up"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/up/img"));
		ftp.setFileSystem(fs);
		ftp.start();
		try {
			int port = ftp.getServerControlPort();
			File f = File.createTempFile("photo", ".jpg");
			// The bytes include CR, LF and a zero byte, which only a binary transfer keeps
			// unchanged.
			byte[] b = { (byte) 0xff, (byte) 0xd8, 10, 13, 0, 10, 'x' };
			Files.write(f.toPath(), b);
			FTPClientFunctions c = new FTPClientFunctions();
			assertTrue(c.ftpConnect("127.0.0.1", "pz", "4444", port));
			// An empty directory stores into the home directory.
			assertTrue(c.ftpUpload(f.getPath(), "3", ""));
			assertTrue(c.ftpUpload(f.getPath(), "4", "img"));
			// The previous call left the client in /up/img, so "none" is looked up there and the
			// upload fails.
			assertFalse(c.ftpUpload(f.getPath(), "5", "none"));
			assertArrayEquals(b, ((FileEntry) fs.getEntry("/up/3")).createInputStream().readAllBytes());
			assertArrayEquals(b, ((FileEntry) fs.getEntry("/up/img/4")).createInputStream().readAllBytes());
			// A fresh client is needed because login happens only in ftpConnect.
			assertFalse(new FTPClientFunctions().ftpConnect("127.0.0.1", "pz", "bad", port));
		} finally {
			ftp.stop();
		}
	}
}
