/*
 * Runs DragonUpdate's check and download actions against a local HTTP server, reached by pointing
 * the http.proxy properties at it. It checks the files written into the update folders that the
 * settings name. Each action is chosen with setAction, run synchronously with run and read back
 * with getResult. A check gives 3 when software and firmware are both offered and 1 when only
 * software is offered, a download gives 0, and a check after the server stops gives a negative
 * result. The last test unpacks a zip through PkZip directly.
 */
package com.bravetra.dragon.lib.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.PkZip;
import com.bravetra.lib.update.UpdateServer;
import com.bravetra.lib.ver.dragon.DragonSoftwareVersion;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update search as ControlPane.checkForUpdates drives it, against the update server stand-in. */
class DragonUpdateTest {

	@TempDir
	Path dir;

	/**
	 * Runs a fresh check and returns its result code; it is used after the download and again
	 * after the server stops.
	 */
	private int check() {
		DragonUpdate du = new DragonUpdate(DragonSoftwareVersion.CURRENT_SOFTWARE_VERSION);
		du.setAction(DragonUpdate.ACTION_CHECK_FOR_NEW_UPDATES);
		du.run();
		return du.getResult();
	}

	@Test
	void searchOffersBothDownloadsThemAndThenOffersOnlyTheSoftware() throws Exception {
		// The settings come from dir/prog, and the software and firmware update paths they give
		// are created before any check.
		Settings.init(dir.resolve("prog").toString());
		Path software = Files.createDirectories(Paths.get(Settings.getSoftwareUpdatePath()));
		Path firmware = Files.createDirectories(Paths.get(Settings.getFirmwareUpdatePath()));
		Path served = Files.createDirectories(dir.resolve("served"));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("Update.bat"));
			zos.write("rem update".getBytes());
		}
		Files.write(served.resolve("DragonSoftware_1.2.2.2.zip"), zip.toByteArray());
		// header, metadata: product 0/4, hardware type 1, firmware type 2, com 3, software 5; payload
		byte[] pkb = new byte[32 + 256 + 64];
		System.arraycopy(new byte[] { 0, 4, 1, 2, 3, 5 }, 0, pkb, 32, 6);
		// Offset 300 falls in the payload, which starts after 32 + 256 = 288 bytes, so the
		// byte-for-byte comparison covers it.
		pkb[300] = 0x5A;
		Files.write(served.resolve("new.pkb"), pkb);

		// Port 0 lets the system pick a free port, which is read back from the server's address.
		HttpServer server = UpdateServer.start(0, served.toFile());
		// The JDK's HTTP client sends plain HTTP requests to the proxy set here, so every update
		// URL reaches this server whatever its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			DragonUpdate du = new DragonUpdate(DragonSoftwareVersion.CURRENT_SOFTWARE_VERSION);
			du.setAction(DragonUpdate.ACTION_CHECK_FOR_NEW_UPDATES);
			du.run();
			assertEquals(3, du.getResult());
			du.setAction(DragonUpdate.ACTION_DOWNLOAD_NEW_UPDATES);
			du.run();
			assertEquals(0, du.getResult());
			assertEquals("rem update", Files.readString(software.resolve("Update.bat")));
			assertArrayEquals(pkb, Files.readAllBytes(firmware.resolve("DragonFirmware_17196778245.pkb")));
			// After the download only the software is offered again, giving 1.
			assertEquals(1, check());
		} finally {
			server.stop(0);
		}
		// With the server stopped, the check cannot connect and returns a negative code.
		assertTrue(check() < 0);
	}

	@Test
	void downloadUrlWithQueryParametersIsFetchedWhole() throws Exception {
		Settings.init(dir.resolve("prog").toString());
		Path software = Files.createDirectories(Paths.get(Settings.getSoftwareUpdatePath()));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("Update.bat"));
			zos.write("rem update".getBytes());
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(zip.toByteArray()))
			md5.append(String.format("%X%X", b & 15, (b >> 4) & 15));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The URL carries a query string that the /get handler checks exactly; any other query
		// gets a single byte instead of the zip.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?file=DragonSoftware.zip";
		server.createContext("/update/", ex -> {
			byte[] body = ("[DRAGON_SOFTWARE]\nMAIN=1\nMAJOR=2\nMINOR=2\nREVISION=2\nMD5=" + md5 + "\nURL=" + url + "\n").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/get", ex -> {
			byte[] body = "file=DragonSoftware.zip".equals(ex.getRequestURI().getQuery()) ? zip.toByteArray() : new byte[1];
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			DragonUpdate du = new DragonUpdate(DragonSoftwareVersion.CURRENT_SOFTWARE_VERSION);
			du.setAction(DragonUpdate.ACTION_CHECK_FOR_NEW_UPDATES);
			du.run();
			// Only software is described, so the check gives 1.
			assertEquals(1, du.getResult());
			du.setAction(DragonUpdate.ACTION_DOWNLOAD_NEW_UPDATES);
			du.run();
			assertEquals(0, du.getResult());
			assertEquals("rem update", Files.readString(software.resolve("Update.bat")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void softwareZipWithoutDirectoryEntriesUnpacksIntoItsSubfolders() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("lib/Dragon.jar"));
			zos.write("jar".getBytes());
		}
		// The zip holds lib/Dragon.jar with no entry for lib itself, so unpacking must create the
		// folder.
		new PkZip().storeZipBufferIntoDirectory(zip.toByteArray(), dir.toString());
		assertEquals("jar", Files.readString(dir.resolve("lib/Dragon.jar")));
	}
}
