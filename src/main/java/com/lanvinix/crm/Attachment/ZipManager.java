package com.lanvinix.crm.Attachment;

import com.lanvinix.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Utility methods to generate and manage zip file content.
 */
public class ZipManager {

	/**
	 * Compression setting for stored entries.
	 */
	public static int STORED = ZipOutputStream.STORED;


	/**
	 * Compression method for deflated method
	 */
	public static int DEFLATED = ZipOutputStream.DEFLATED;


	private String zipFileName = "";
	private String tempFileName = "";
	private String targetFileName = "";
	private Vector fileNames = new Vector();
	private String lastErrorMessage = "";
	/**
	 * Passed to setLevel in createZIPFile, so it acts as a Deflater level (0 to 9) rather than an
	 * entry method.
	 */
	private int compressionMethod = ZipOutputStream.DEFLATED;


	/**
	 * Creates a clean Zip Manager.
	 */
	public ZipManager() {
	}


	/**
	 * Creates a clean Zip Manager.
	 * @param cm Compression method (STORED, DEFLATED).
	 */
	public ZipManager(int cm) {
		compressionMethod = cm;
	}


	/**
	 * Sets managed zip file name to be manipulated.
	 * @param s Zip file full path name (if path required).
	 */
	public void setZipFileName(String s) {
		zipFileName = s;
	}


	/**
	 * Adds a file name to the list of file names.
	 */
	public void addFileName(String s) {
		fileNames.addElement(s);
	}


	/**
	 * @return Last error message.
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}


	/**
	 * Compresses with ZLIB format, using the DEFLATE algorithm
	 * This is not a zip file, just that the burst contains
	 * compressed data.
	 * 
	 * @param data File content to be compressed.
	 * @return Compressed data block.
	 */
	public byte[] compress(byte[] data) {

		// Default Deflater settings produce a zlib-wrapped stream, which is what the default
		// Inflater in decompress expects.
		Deflater deflater = new Deflater();
		deflater.setInput(data, 0, data.length);
		// finish() must come before the loop: without it deflate never reports finished and the
		// loop never ends.
		deflater.finish();

		// Initial size only; the stream grows if the output is larger than the input, as it can be
		// for short data.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			int count = deflater.deflate(buf);
			baos.write(buf, 0, count);
		}
		try {
			// Closing a ByteArrayOutputStream has no effect; the catch only satisfies the checked
			// exception.
			baos.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}


	/**
	 * Inflates with ZLIB format compressed data, using the DEFLATE algorithm.
	 * 
	 * @param data Compressed data.
	 * @return Uncompressed data block.
	 */
	public byte[] decompress(byte[] data) {

		Inflater inflater = new Inflater();
		inflater.setInput(data);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				// Truncated data: the inflater waits for input that never comes.
				if (count == 0 && inflater.needsInput()) break;
				baos.write(buf, 0, count);
			}
		} catch(DataFormatException e) {
			// On corrupt input the trace is printed and whatever was inflated so far is returned.
			e.printStackTrace();
		}
		try {
			baos.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}


	/**
	 * Decompresses a GZIP file into another target file.
	 * @param zippedFileName Full path file name to be decompressed.
	 * @param unzippedFileName Full path file name to be extracted.
	 */
	public void deCompressGZIPFile(String zippedFileName, String unzippedFileName) {

		try {
			GZIPInputStream in = new GZIPInputStream(new FileInputStream(zippedFileName));
			OutputStream out = new FileOutputStream(unzippedFileName);

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		} catch(IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Creates a ZIP file containing set of files given.
	 * 
	 * @param zipFileName output (Full name) file name.
	 * @param files Full names of previous appended file to zip result.
	 * @param zipFileContentsNames Out names of zipped contents.
	 * @return true on success, false on error.
	 */
	public boolean createZIPFile(Vector files, Vector zipFileContentsNames, String zipFileName) {
		return createZIPFile(Tools.vectorToStringArray(files), Tools.vectorToStringArray(zipFileContentsNames), zipFileName);
	}


	/**
	 * Creates a ZIP file containing set of files given.
	 * The file names as they appear in zipped file are the same that appear in the files source
	 * remove path information.
	 * 
	 * @param files Full names of previous appended file to zip result.
	 * @param zipFileName output (Full name) file name.
	 * @return true on success, false on error.
	 */
	public boolean createZIPFile(Vector files, String zipFileName) {
		return createZIPFile(Tools.vectorToStringArray(files), zipFileName);
	}


	/**
	 * Creates a ZIP file containing set of files given.
	 * The file names as they appear in zipped file are the same that appear in the files source
	 * remove path information.
	 * 
	 * @param files Full names of previous appended file to zip result.
	 * @param zipFileName output (Full name) file name.
	 * @return true on success, false on error.
	 */
	public boolean createZIPFile(String[] files, String zipFileName) {

		String fileNames[] = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// Entries are named by file name only, so two paths ending in the same name give a
			// duplicate entry, which ZipOutputStream rejects with a ZipException, making the call
			// return false.
			fileNames[i] = Tools.findFileNamefromPath(files[i]);
		}

		return createZIPFile(files, fileNames, zipFileName);
	}


	/**
	 * Creates a ZIP file with the given files, stored under the given entry names.
	 * 
	 * @param file Full names of files to be zipped result.
	 * @param outContentName Output names of contents to be extracted on unzip.
	 * @param zipFileName output (Full name) file name.
	 * @return true on success, false on error.
	 */
	public boolean createZIPFile(String [] file, String [] outContentName, String zipFileName) {
		// file and outContentName are paired by index; a shorter outContentName throws
		// ArrayIndexOutOfBoundsException, caught below as a failure.
		byte[] buffer = new byte[1024];
		boolean returnValue = true;
		// Cleared so the message reflects only this call.
		lastErrorMessage = "";
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
			out.setLevel(compressionMethod);

			for (int i = 0; i < file.length; i++) {
				FileInputStream in = new FileInputStream(file[i]);

				out.putNextEntry(new ZipEntry(outContentName[i]));
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
				in.close();
			}
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
			lastErrorMessage = e.toString();
			returnValue = false;
		}
		return returnValue;
	}


	/**
	 * Creates a ZIP file the contents of the file given.
	 * 
	 * @param fileName File to be zipped
	 * @param zipFileName output (Full name) file name.
	 */
	public void createZIPFile(String fileName, String zipFileName) {
		String files[] = new String[1];
		files[0] = fileName;
		createZIPFile(files, zipFileName);
	}


	/**
	 * This method add an entry (an existing file) to the ZIP the contents of the file given.
	 * 
	 * @param fileName File to be added to information to zip file already set.
	 */
	public void addZIPFileEntry(String fileName) {

		lastErrorMessage = "";
		tempFileName = zipFileName + ".tmp";
		targetFileName = zipFileName;
		try {
			// Extract current stored compressed elements
			// into a tempFile, and add rest of necessary files
			// when process end then rename tempFile into the
			// target file name
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFileName));
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tempFileName));

			// Existing entries are copied in their stored order, ahead of the new file.
			ZipEntry entry = zin.getNextEntry();
			while (entry != null) {
				// create a new entry
				out.putNextEntry(entry);

				// consume all content from current read entry
				byte[] buf = new byte[1024];
				int len;
				while ((len = zin.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.closeEntry();
				entry = zin.getNextEntry();
			}
			zin.close();

			// Now add the new content ...
			FileInputStream in = new FileInputStream(fileName);

			// The new entry uses the file name without its path, so a name already in the archive
			// is rejected and the method returns before any rename.
			out.putNextEntry(new ZipEntry(Tools.findFileNamefromPath(fileName)));
			int len;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.closeEntry();
			in.close();
			out.close();
			// File created

			Tools.deleteFile(targetFileName);
			Tools.renameFile(zipFileName, targetFileName);
			Tools.renameFile(tempFileName, targetFileName);
		} catch(Exception e) {
			// Files are renamed only after the new archive is fully written and closed.
			e.printStackTrace();
			lastErrorMessage = e.toString();
		}
	}


	/**
	 * Reads the entry names of the zip file set by setZipFileName.
	 */
	public Vector getZIPFileContents() {
		Vector names = new Vector();
		try {
			ZipFile zf = new ZipFile(zipFileName);
			Enumeration entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry)entries.nextElement();
				names.addElement(ze.getName());
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return names;
	}


	/**
	 * Converting a given string to a zipped string.
	 * @param unzipped Content to be zipped.
	 * @return The zipped text.
	 */
	public String zip(String unzipped) {

		// Padding characters cycle B to F, so byte i is padded with c[i % 5]; none is a digit or
		// 'A', so unZip can strip them.
		String c[] = { "B", "C", "D", "E", "F" };
		int i;

		// First, compressed information
		String zipped = "";
		int zip = 0;					// position into c of the current padding character

		// getBytes here and new String in unZip both use the platform default charset, so both
		// ends must run with the same one.
		byte[] bytes = unzipped.getBytes();
		ZipManager cm = new ZipManager();
		bytes = cm.compress(bytes);

		// Add to output String the valid format string that represents bytes
		for (i = 0; i < bytes.length; i++) {

			// A signed byte gives at most 4 characters, as in "-128"; unZip reads groups of 4, so
			// each byte must yield exactly 4 characters here.
			Integer b = new Integer(bytes[i]);
			String s = b.toString();
			s = Tools.stringResize(s, 4, c[zip]);

			if (++zip > 4)
				zip = 0;

			// Minus signs become 'A' after padding so no '-' appears in the output; unZip turns
			// 'A' back into '-'.
			s = s.replace('-', 'A');
			zipped = zipped + s;
		}

		return zipped;
	}


	/**
	 * Converting a zipped content to the original string.
	 * @param zipped Zipped text.
	 * @return Unzipped text
	 */
	public String unZip(String zipped) {

		String separators[] = { "B", "C", "D", "E", "F" };
		int i = 0;

		// Fewer than 20 characters, that is under 5 encoded bytes, returns an empty string without
		// decoding.
		if (zipped.length() < 20)
			return "";

		// First, restore minus signs and turn padding characters into spaces
		zipped = zipped.replace('A', '-');
		for (i = 0; i < separators.length; i++) {
			zipped = zipped.replace(separators[i].charAt(0), ' ');
		}

		// The length must be a multiple of 4; otherwise the last substring(0, 4) throws
		// StringIndexOutOfBoundsException.
		byte[] bytes = new byte[zipped.length() / 4];

		for (i = 0; zipped.length() > 0; i++) {
			// The cast back to byte restores values in -128..127 as written by zip.
			bytes[i] = (byte)Tools.stringToInt(zipped.substring(0, 4));
			zipped = zipped.substring(4);
		}

		ZipManager cm = new ZipManager();
		bytes = cm.decompress(bytes);

		// Return a String with uncompressed info
		return new String(bytes);
	}
}
