// Stand-in for the maker's com.apc.isxc.util library, which no registry serves:
// MessageDigestUtils, file digests, handed on to java.security.MessageDigest.
package com.apc.isxc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests.
 */
public class MessageDigestUtils
{
	private MessageDigestUtils()
	{
	}

	/** The MD5 digest of the file's contents, in lower-case hex. */
	public static String md5(File file) throws IOException
	{
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		InputStream in = new DigestInputStream(new FileInputStream(file), md);
		try
		{
			byte[] buf = new byte[8192];
			while (in.read(buf) != -1)
			{
			}
		}
		finally
		{
			in.close();
		}
		StringBuffer hex = new StringBuffer();
		byte[] digest = md.digest();
		for (int i = 0; i < digest.length; i++)
		{
			hex.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
			hex.append(Character.forDigit(digest[i] & 0xf, 16));
		}
		return hex.toString();
	}
}
