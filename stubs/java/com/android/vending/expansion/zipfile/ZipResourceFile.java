/*
 * Replacement for the APK expansion zip library: the entries of one or more zip (.obb) files, a
 * later file's entries over an earlier one's. Streams come from java.util.zip; a file descriptor
 * is given only for a STORED entry, at its data's offset in the zip. No zip64.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	private static class Entry {
		File file;
		ZipFile zip;
		int method;
		long size;
		long headerOffset;
	}

	private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

	ZipResourceFile()
	{
	}

	/** Reads the central directory of the zip, whose entries then replace same-named ones. */
	void addPatchFile(File file) throws IOException
	{
		ZipFile zip = new ZipFile(file);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try
		{
			// the end record is 22 bytes, followed by a comment of at most 65535
			int tail = (int) Math.min(raf.length(), 22 + 65535);
			byte[] b = new byte[tail];
			raf.seek(raf.length() - tail);
			raf.readFully(b);
			int end = tail - 22;
			while (end >= 0 && le32(b, end) != 0x06054b50)
				end--;
			if (end < 0)
				throw new ZipException("no end of central directory in " + file);
			int count = le16(b, end + 10);
			byte[] cd = new byte[(int) le32(b, end + 12)];
			raf.seek(le32(b, end + 16));
			raf.readFully(cd);
			for (int i = 0, p = 0; i < count; i++)
			{
				if (le32(cd, p) != 0x02014b50)
					throw new ZipException("bad central directory in " + file);
				Entry e = new Entry();
				e.file = file;
				e.zip = zip;
				e.method = le16(cd, p + 10);
				e.size = le32(cd, p + 20);
				e.headerOffset = le32(cd, p + 42);
				int nameLength = le16(cd, p + 28);
				entries.put(new String(cd, p + 46, nameLength, StandardCharsets.UTF_8), e);
				p += 46 + nameLength + le16(cd, p + 30) + le16(cd, p + 32);
			}
		}
		finally
		{
			raf.close();
		}
	}

	/** A missing entry throws FileNotFoundException. */
	public InputStream getInputStream(String name) throws IOException
	{
		Entry e = entries.get(name);
		// A missing entry throws here, whereas the library's getInputStream returns null.
		if (e == null)
			throw new FileNotFoundException(name);
		return e.zip.getInputStream(e.zip.getEntry(name));
	}

	/** Null when the entry is missing or compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String name)
	{
		Entry e = entries.get(name);
		if (e == null || e.method != 0)
			return null;
		try
		{
			long offset = dataOffset(e);
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, offset, e.size);
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	/** The data follows the 30-byte local header, its name and its extra field. */
	private static long dataOffset(Entry e) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(e.file, "r");
		try
		{
			byte[] h = new byte[30];
			raf.seek(e.headerOffset);
			raf.readFully(h);
			if (le32(h, 0) != 0x04034b50)
				throw new ZipException("bad local header in " + e.file);
			return e.headerOffset + 30 + le16(h, 26) + le16(h, 28);
		}
		finally
		{
			raf.close();
		}
	}

	private static int le16(byte[] b, int p)
	{
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static long le32(byte[] b, int p)
	{
		return le16(b, p) | (long) le16(b, p + 2) << 16;
	}
}
