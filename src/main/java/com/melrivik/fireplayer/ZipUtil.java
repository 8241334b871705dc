/*
 * Extracts a zip archive into a target directory with zip4j, decoding entry names as GBK and
 * applying the password when the archive is encrypted. Before anything is written, every entry's
 * resolved path is checked to stay inside the target directory, and any failure is thrown as a
 * ZipException.
 */
package com.melrivik.fireplayer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipUtil {

	public static void unzip(File tempZipFile, String targetPath, String password)
			throws ZipException {
		ZipFile zFile = new ZipFile(tempZipFile);
		// Set before the headers are read so that entry names are decoded with this charset.
		zFile.setFileNameCharset("GBK");
		if (!zFile.isValidZipFile()) {
			throw new ZipException("Unzip error");
		}
		File destDir = new File(targetPath);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		// The password is used only for encrypted archives and must then be non-null.
		if (zFile.isEncrypted()) {
			zFile.setPassword(password.toCharArray());
		}
		// The check runs before extractAll, so one bad entry aborts the call before any file is
		// written.
		checkEntries(zFile, targetPath);
		zFile.extractAll(targetPath);
	}

	private static void checkEntries(ZipFile zFile, String targetPath)
			throws ZipException {
		List headers = zFile.getFileHeaders();
		if (headers == null) {
			return;
		}
		try {
			String base = new File(targetPath).getCanonicalPath();
			// The trailing separator stops a sibling from passing; with base "/data/out",
			// "/data/out2/x" fails the prefix test.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			for (Object header : headers) {
				String name = ((FileHeader) header).getFileName();
				// Canonical paths resolve ".." and symbolic links, so "../x" resolves outside base
				// and is rejected.
				String entry = new File(base, name).getCanonicalPath();
				// An entry that resolves to base itself, such as "./", is allowed.
				if (!entry.equals(base) && !entry.startsWith(prefix)) {
					throw new ZipException("Unzip error");
				}
			}
		} catch (IOException e) {
			// A path that cannot be made canonical is rejected like an escaping entry.
			throw new ZipException("Unzip error");
		}
	}
}
