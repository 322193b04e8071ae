/*
 * Unpacks each entry of a zip file under a target directory, creating folders as needed and
 * refusing any entry whose resolved path leaves that directory.
 */
package com.bradelix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
	
	public static void extractZip(File file, String entryPath) throws IOException
	{
		File fileDir = new File(entryPath);

		if (! fileDir.exists()) 
		{
			fileDir.mkdirs();
		}
		
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

		// The base path gets the same ISO-8859-1 to GB2312 re-decoding as each entry path, so the
		// containment check compares paths built the same way.
		File baseDir = new File(new String((entryPath + File.separator).getBytes("8859_1"), "GB2312"));
		
		while (enumeration.hasMoreElements())
		{
			ZipEntry entry = enumeration.nextElement();
		
			InputStream is = zipFile.getInputStream(entry);
		
			String strPath = entryPath + File.separator + entry.getName();

			strPath = new String(strPath.getBytes("8859_1"), "GB2312");

			File entryFile = new File(strPath);

			// Stopping here leaves entries already written on disk and skips all remaining
			// entries.
			if (! isInside(baseDir, entryFile))
			{
				is.close();
				zipFile.close();
				throw new IOException("Zip entry outside of target directory: " + entry.getName());
			}

			// directory entries only create the folder
			if (entry.isDirectory())
			{
				entryFile.mkdirs();
				is.close();
				continue;
			}
		
			if (! entryFile.exists()) 
			{
				File parent = entryFile.getParentFile();
			
				if (! parent.exists()) 
				{
					 parent.mkdirs();
				}
			
				entryFile.createNewFile();
			}

			// An existing file at this path is truncated and overwritten; data is copied in 1 MiB
			// chunks.
			OutputStream os = new FileOutputStream(entryFile);
			byte[] buf = new byte[1024 * 1024];
			int len;
		
			while ((len = is.read(buf)) > 0)
			{
				os.write(buf, 0, len);
			}
		
			is.close();
			os.close();
		}

		zipFile.close();
	}

	/**
	 * Canonical paths resolve "..", and the added trailing separator keeps a sibling such as
	 * /data/outer/a from matching base /data/out.
	 */
	private static boolean isInside(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();

		if (! basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}

		return targetPath.startsWith(basePath);
	}
}
