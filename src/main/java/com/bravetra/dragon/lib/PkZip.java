package com.bravetra.dragon.lib;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PkZip {

	private static final int BUFFER_SIZE = 128 * 1024;

	/**
	 * Writes the zip buffer file into the specified directory!
	 * 
	 * @param zipBufferFile the zip buffer file
	 * 
	 * @param destinationDir the destination directory
	 * 
	 * @throws IOException
	 */
	public void storeZipBufferIntoDirectory(byte[] zipBufferFile, String destinationDir) throws IOException {

		BufferedOutputStream dest = null;
		// The whole archive must already be in memory; entries are read from the byte array.
		ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zipBufferFile));
		ZipEntry zipEntry;

		byte data[] = new byte[BUFFER_SIZE];

		while ((zipEntry = zipInputStream.getNextEntry()) != null) {
			System.out.println("Extracting: " + zipEntry);

			if (zipEntry.isDirectory()) {
				// mkdirs also creates missing parent directories.
				File subDestDir = resolveEntry(destinationDir, zipEntry);
				if (!subDestDir.exists()) {
					subDestDir.mkdirs();
				}
			} else {
				// Archives need not hold an entry for each directory, so the parent is created here.
				File destFile = resolveEntry(destinationDir, zipEntry);
				destFile.getParentFile().mkdirs();
				FileOutputStream fileOutputStream = new FileOutputStream(destFile);

				dest = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);

				int count;
				try {
					// read returns -1 at the end of the current entry, not at the end of the archive.
					while ((count = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
						dest.write(data, 0, count);
					}

					dest.flush();
				} finally {
					dest.close();
				}
			}
		}

		zipInputStream.close();

	}

	/**
	 * Resolves the entry inside the destination directory and rejects
	 * entries whose path would lead outside of it.
	 */
	private static File resolveEntry(String destinationDir, ZipEntry zipEntry) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so an entry like "../x" fails the
		// prefix test below.
		File root = new File(destinationDir, "").getCanonicalFile();
		File target = new File(destinationDir, zipEntry.getName());
		// Path.startsWith compares whole name elements, so "/dest2" does not count as inside
		// "/dest".
		if (!target.getCanonicalFile().toPath().startsWith(root.toPath())) {
			throw new IOException("Zip entry outside destination directory: " + zipEntry.getName());
		}
		return target;
	}

}
