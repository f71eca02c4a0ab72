/*
 * Checks an update server for newer software and firmware packages, then downloads them on a
 * worker thread. The caller sets the action, runs the object and reads getResult. A check run
 * fills the softwares and firmwares lists. A later download run on the same object fetches exactly
 * those entries, verifies each MD5, unpacks or stores the data, and starts the update script only
 * if everything succeeded. The two lists and result are the state shared between runs.
 */
package com.bravetra.dragon.lib.update;

import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.lib.PkZip;
import com.bravetra.lib.update.UpdateCheckException;
import com.bravetra.lib.update.UpdateChecker;
import com.bravetra.lib.update.UpdateContent;
import com.bravetra.lib.ver.DeviceInfoAndFirmware;
import com.bravetra.lib.ver.dragon.DragonSoftwareVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Vector;

public class DragonUpdate implements Runnable
{
	public static final int ACTION_CHECK_FOR_NEW_UPDATES	= 1;
	public static final int ACTION_DOWNLOAD_NEW_UPDATES		= 2;

	/**
	 * Stays -1 until setAction is called; run does nothing for any value other than the two action
	 * constants.
	 */
	private int action;

	private Vector<UpdateContent> softwares;
	private Vector<UpdateContent> firmwares;

	private long softwareVersion;
	
	/**
	 * After a check it holds 0 for nothing new, 1 for software, 2 for firmware, 3 for both, or a
	 * failure code. After a download it holds 0 on success, checksum-mismatch bits 1 and 2, or -1
	 * to -4 for exceptions.
	 */
	private int result;

	public DragonUpdate(long softwareVersion)
	{
		this.action = -1;
		this.softwareVersion = softwareVersion;
		this.firmwares = new Vector<UpdateContent>();
		this.softwares = new Vector<UpdateContent>();
	}

	public void run()
	{
		if (action == ACTION_CHECK_FOR_NEW_UPDATES)
		{
			checkForNewUpdates();
		}
		else if (action == ACTION_DOWNLOAD_NEW_UPDATES)
		{
			downloadNewFiles();
			// The script starts only when every download matched its checksum and no exception
			// occurred.
			if (result == 0)
			{
				runUpdateScript();
			}
		}
	}
	
	public int getResult()
	{
		return result;
	}

	/**
	 * This function has one purpose:<br>
	 * Check, if some new sofware and/or firmware data can be downloaded from the update server.
	 */
	private void checkForNewUpdates()
	{
		try
		{
			UpdateChecker uc = new UpdateChecker();
			Vector<UpdateContent> contents = uc.checkForUpdates("sv=1", Settings.getErrFileName(), Settings.getOutFileName());

			Vector<File> presentFirmwareFiles = LocalFirmwareUpdateChecker.getLocalFirmwareUpdateFiles();

			// Each entry is parsed inside its own try, so a malformed entry is printed and skipped
			// while the remaining entries are still examined.
			for (int i=0; i<contents.size(); i++)
			{
				UpdateContent content = contents.elementAt(i);
				if (content.getName().equals("[DRAGON_SOFTWARE]"))
				{
					String[] updateContent = content.getContent().split("\\n");

					int main     = -1;
					int major    = -1;
					int minor    = -1;
					int rev      = -1;
					String md5   = null;
					
					try
					{
						for (int j=0; j<updateContent.length; j++)
						{
							// Lines have the form KEY=value; the second piece of the split on "="
							// is parsed, and lines with other keys are ignored.
							String temp = updateContent[j].trim();
	
							if (temp.startsWith("MAIN"))
							{
								main = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("MAJOR"))
							{
								major = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("MINOR"))
							{
								minor = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("REVISION"))
							{
								rev = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("MD5"))
							{
								md5 = temp.split("=")[1];
							}
						}

						// A software entry is kept only when all five keys were found and its
						// combined version is strictly newer than the running one. The MD5 is
						// stored on the entry for the download check.
						if (main > -1 && major > -1 && minor > -1 && rev > -1 && md5 != null)
						{
							long version = DragonSoftwareVersion.getSoftwareAsLong(main, major, minor, rev);
							if (version > this.softwareVersion)
							{
								content.setMd5(md5);
								this.softwares.add(content);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (content.getName().equals("[DRAGON_FIRMWARE]"))
				{
					String[] updateContent = content.getContent().split("\\n");

					int com          = -1;
					int soft         = -1;
					int hardType     = -1;
					int firmwareType = -1;
					String md5 = null;

					try
					{
						for (int j=0; j<updateContent.length; j++)
						{
							String temp = updateContent[j].trim();
								
							if (temp.startsWith("COM"))
							{
								com = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("SOFT"))
							{
								soft = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("HARD_TYPE"))
							{
								hardType = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("FIRMWARE_TYPE"))
							{
								firmwareType = Integer.parseInt(temp.split("=")[1]);
							}
							else if (temp.startsWith("MD5"))
							{
								md5 = temp.split("=")[1];
							}
						}

						if (com > -1 && soft > -1 && hardType > -1 && firmwareType > -1 && md5 != null)
						{
							// A firmware entry also needs all five keys; when no local firmware
							// file exists, it is offered without comparison.
							if (presentFirmwareFiles.size() == 0)
							{
								content.setMd5(md5);
								firmwares.add(content);
							}
							else
							{
								boolean canBeDownloaded = true;
								
								for (File file : presentFirmwareFiles)
								{
									// This local result shadows the field. A comparison of
									// Integer.MIN_VALUE is ignored, while any local file giving
									// zero or less keeps the entry from being offered.
									int result = DeviceInfoAndFirmware.compareFileNameWithDragonDeviceInfoAndFirmware(file.getName(), (byte) hardType, (byte) firmwareType, (byte) com, (byte) soft);
									
									if (result != Integer.MIN_VALUE)
									{
										if (result<=0)
										{
											canBeDownloaded = false;
											break;
										}
									}
								}
								
								if (canBeDownloaded)
								{
									content.setMd5(md5);
									firmwares.add(content);
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failure outside the per-entry parsing ends the check with the exception's own
			// code, or -2 for any other exception.
			if (e instanceof UpdateCheckException)
			{
				this.result = ((UpdateCheckException) e).getCode();
			}
			else
			{
				this.result = -2;
			}
			return;
		}

		// The codes combine like bits, software 1 and firmware 2, matching the flags
		// downloadNewFiles ORs in.
		if ((this.firmwares.size() > 0) && (this.softwares.size() > 0))
		{
			this.result =  3;
		}
		else if (this.softwares.size() > 0)
		{
			this.result =  1;
		}
		else if (this.firmwares.size() > 0)
		{
			this.result =  2;
		}
		else
		{
			this.result =  0;
		}
	}

	private void downloadNewFiles()
	{
		// Reset so each download run reports only its own outcome.
		this.result = 0;
		
		try
		{
			PkZip pkZip = new PkZip();

			byte[] buffer;

			for (UpdateContent uc : this.softwares)
			{
				buffer = downloadFile(uc.getUrl());
				if (checkBuffer(buffer, uc.getMd5()))
				{
					pkZip.storeZipBufferIntoDirectory(buffer, Settings.getSoftwareUpdatePath());
				}
				else
				{
					// A mismatched file is skipped and the loop goes on; a result of 3 means both
					// kinds had at least one bad checksum.
					this.result |= 1;
				}
			}

			for (UpdateContent uc : this.firmwares)
			{
				buffer = downloadFile(uc.getUrl());
				if (checkBuffer(buffer, uc.getMd5()))
				{
					// The file is named after the text following the last "/" of its URL, so a URL
					// ending in /a.bin is stored as a.bin.
					storeBufferToFile(Settings.getFirmwareUpdatePath(), uc.getUrl().substring(uc.getUrl().lastIndexOf('/')+1), buffer);
				}
				else
				{
					this.result |= 2;
				}
			}
		}
		catch (MalformedURLException me)
		{
			// Any exception stops the remaining downloads and replaces the mismatch flags with a
			// negative code. MalformedURLException and SocketTimeoutException must be caught
			// before IOException, their superclass.
			me.printStackTrace();
			this.result = -1;
		}
		catch (SocketTimeoutException ste)
		{
			ste.printStackTrace();
			this.result = -2;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			this.result = -3;
		}
		catch (Exception e)
		{
			this.result = -4;
		}
	}

	/**
	 * Run the update script.
	 */
	private void runUpdateScript()
	{
		try
		{
			// exec starts the batch file with the update path as its argument and returns without
			// waiting for it.
			Runtime.getRuntime().exec(Settings.getSoftwareUpdatePath()+"\\Update.bat "+Settings.getSoftwareUpdatePath());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean checkBuffer(byte[] buffer, String md5)
	{
		String bufferMD5 = generateMD5FromBuffer(buffer);
		// The server MD5 must equal the generated string exactly, including the uppercase digits
		// and the nibble order.
		return md5.equals(bufferMD5);
	}

	private void storeBufferToFile(String path, String fileName, byte[] buffer) throws IOException
	{
		// The finally block closes the stream even if write fails; the IOException still
		// propagates and becomes -3 in downloadNewFiles.
		FileOutputStream fos = new FileOutputStream(new File(path, fileName));
		try
		{
			fos.write(buffer);
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}

	/**
	 * Download the file from the URL
	 */
	private byte[] downloadFile(String urlString) throws IOException, MalformedURLException
	{
		byte[] buffer = new byte[1024];

		int gelesen = 0;
		int gelesenTotal = 0;

		InputStream is = null;

		try
		{
			URL url = new URL(urlString);
			URLConnection urlC = url.openConnection();
			// A read timeout raises SocketTimeoutException, which downloadNewFiles reports as -2.
			urlC.setConnectTimeout(10000);
			urlC.setReadTimeout(20000);
			is = urlC.getInputStream();
			// Each read fills the free tail of buffer, and the array doubles as soon as it is
			// full, so the next read always has room. For example, 3000 bytes grow the array from
			// 1024 to 2048 to 4096, and it is then trimmed to 3000.
			while ((gelesen = is.read(buffer, gelesenTotal, buffer.length-gelesenTotal)) > -1)
			{
				gelesenTotal += gelesen;
				if (gelesenTotal == buffer.length)
				{
					byte[] temp = new byte[buffer.length*2];
					System.arraycopy(buffer, 0, temp, 0, buffer.length);
					buffer = temp;
				}
			}
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (Exception e) {}
		}

		byte[] temp = new byte[gelesenTotal];
		System.arraycopy(buffer, 0, temp, 0, gelesenTotal);
		
		return temp;
	}

	/**
	 * Generate the MD5 value of the buffer (low nibble first for each byte).
	 */
	private static String generateMD5FromBuffer(byte[] buffer)
	{
		try
		{
			String md5 = "";
			MessageDigest md = MessageDigest.getInstance("MD5");
			buffer = md.digest(buffer);
			for (int i=0; i<buffer.length; i++)
			{
				// Each of the 16 digest bytes yields two uppercase hex digits, so 0x3A becomes
				// "A3" and the result has 32 characters; on failure "" is returned.
				md5 += byteToHex((byte) (buffer[i] & 0x0f));
				md5 += byteToHex((byte) ((buffer[i] >> 4) & 0x0f));
			}
			return md5;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Convert the specified value (0-15) to the corresponding hex digit.
	 */
	private static final char byteToHex(byte value)
	{
		if (value < 10)
		{
			return (char) ('0' + value);
		}
		else
		{
			return (char) ('A' + (value - 10));
		}
	}

	/************************************************************* PUBLIC METHODS *************************************************************/

	public void setAction(int action)
	{
		// Must be set before the thread starts, because run reads it once.
		this.action = action;
	}
}
