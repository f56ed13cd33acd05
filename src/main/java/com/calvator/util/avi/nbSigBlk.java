package com.calvator.util.avi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A signature block for the pictures of an alert clip, as an appliance sends it with the
 * clip, and as a signed AVI carries it.  It holds a chain of signatures; each one is made
 * by the appliance's key (SHA256withRSA) over the appliance id, the timestamps of the
 * images it covers and the SHA-256 digest of the previous signature in the chain (empty for
 * the first).  Blocks of consecutive clips are combined into one chain.
 *
 * Record layout (big-endian, as read by the constructor and written by getRecBytes):
 * <pre>
 *   int    MAGIC ("NBSB")
 *   int    number of signatures, then for each:
 *     UTF        appliance id
 *     int, byte[]  public key (X.509 encoding)
 *     int, long[]  image timestamps (msec)
 *     int, byte[]  digest of the previous signature
 *     int, byte[]  signature
 * </pre>
 */
public class nbSigBlk
{
	/**
	 * The constructor refuses a record that starts with any other int.
	 */
	private static final int MAGIC = 0x4E425342;
	private static final String ALGORITHM = "SHA256withRSA";

	/* base class of the signature block errors */
	static public class nbSigBlkException extends Exception
	{
		public nbSigBlkException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* the signatures were not all made with the same key */
	static public class nbSigBlkKeyMismatchException extends nbSigBlkException
	{
		public nbSigBlkKeyMismatchException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* the signatures were not all made by the same appliance */
	static public class nbSigBlkBotMismatchException extends nbSigBlkException
	{
		public nbSigBlkBotMismatchException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* a signature does not follow the one before it in the chain */
	static public class nbSigBlkChainBrokenException extends nbSigBlkException
	{
		public nbSigBlkChainBrokenException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* a signature does not match the data it signs */
	static public class nbSigBlkBadSigException extends nbSigBlkException
	{
		public nbSigBlkBadSigException(String errmsg)
		{
			super(errmsg);
		}
	}

	static private class Sig
	{
		String bot;
		byte[] key;
		long[] ts;
		byte[] prev;
		byte[] sig;
	}

	/**
	 * List order is chain order: each entry after the first holds the digest of the one before, so
	 * the list must never be sorted or reordered.
	 */
	private List<Sig> sigs = new ArrayList<Sig>();

	/* parse a block from its record bytes */
	public nbSigBlk(byte[] rec)
	throws nbSigBlkException
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
			if (in.readInt() != MAGIC) throw new nbSigBlkException("Not a signature block");
			// A negative count reads no signatures, and any bytes left over are then reported as
			// extra bytes.
			int cnt = in.readInt();
			for (int i = 0; i < cnt; ++i)
			{
				Sig s = new Sig();
				s.bot = in.readUTF();
				s.key = readBytes(in);
				// A negative timestamp count, like a negative length in readBytes, raises
				// NegativeArraySizeException, which is reported as a corrupt block.
				s.ts = new long[in.readInt()];
				for (int j = 0; j < s.ts.length; ++j) s.ts[j] = in.readLong();
				s.prev = readBytes(in);
				s.sig = readBytes(in);
				sigs.add(s);
			}
			// available() is exact for a ByteArrayInputStream, so trailing bytes fail the parse.
			if (in.available() > 0) throw new nbSigBlkException("Extra bytes after signature block");
		}
		catch (IOException e)
		{
			throw new nbSigBlkException("Truncated signature block");
		}
		catch (NegativeArraySizeException e)
		{
			throw new nbSigBlkException("Corrupt signature block");
		}
	}

	private static byte[] readBytes(DataInputStream in)
	throws IOException
	{
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	/* the record bytes of this block */
	public byte[] getRecBytes()
	{
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			out.writeInt(MAGIC);
			out.writeInt(sigs.size());
			for (Sig s : sigs)
			{
				out.writeUTF(s.bot);
				out.writeInt(s.key.length);
				out.write(s.key);
				out.writeInt(s.ts.length);
				for (long t : s.ts) out.writeLong(t);
				out.writeInt(s.prev.length);
				out.write(s.prev);
				out.writeInt(s.sig.length);
				out.write(s.sig);
			}
			out.close();
			return buf.toByteArray();
		}
		catch (IOException e)
		{
			// An appliance id whose encoding exceeds 65535 bytes makes writeUTF throw, and that
			// surfaces as an Error.
			throw new Error(e);
		}
	}

	/* append the signatures of another block to this one's chain */
	public void combineWith(nbSigBlk other)
	throws nbSigBlkException
	{
		// Going through the record bytes gives this block its own Sig copies, so the two blocks
		// share no arrays. No link is checked here; verifyall reports a break at the joint.
		sigs.addAll(new nbSigBlk(other.getRecBytes()).sigs);
	}

	public int getNumSigs()
	{
		return sigs.size();
	}

	/* the timestamps of the images covered by signature i */
	public long[] getImageTimestamps(int i)
	{
		// A copy, so callers cannot change the stored timestamps.
		return sigs.get(i).ts.clone();
	}

	/* check that all signatures come from the same appliance and key, follow each other in
	 * the chain, and match what they sign */
	public void verifyall()
	throws nbSigBlkKeyMismatchException, nbSigBlkBotMismatchException,
	       nbSigBlkChainBrokenException, nbSigBlkBadSigException
	{
		try
		{
			// digest() resets the instance after each call, so one instance serves every link in
			// the loop.
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			for (int i = 0; i < sigs.size(); ++i)
			{
				Sig s = sigs.get(i);
				if (i > 0)
				{
					Sig p = sigs.get(i-1);
					if (!Arrays.equals(s.key, p.key)) throw new nbSigBlkKeyMismatchException("Signature " + i + " has another key");
					if (!s.bot.equals(p.bot)) throw new nbSigBlkBotMismatchException("Signature " + i + " is from appliance " + s.bot + ", not " + p.bot);
					if (!Arrays.equals(s.prev, md.digest(p.sig))) throw new nbSigBlkChainBrokenException("Signature " + i + " does not follow signature " + (i-1));
				}
				PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(s.key));
				Signature v = Signature.getInstance(ALGORITHM);
				v.initVerify(key);
				v.update(signedBytes(s));
				if (!v.verify(s.sig)) throw new nbSigBlkBadSigException("Signature " + i + " does not match");
			}
		}
		catch (GeneralSecurityException e)
		{
			// An unknown algorithm or a key that cannot be decoded is also reported as a bad
			// signature.
			throw new nbSigBlkBadSigException("Cannot verify signature: " + e);
		}
	}

	/* the bytes a signature is made over: appliance id, image timestamps, previous digest */
	private static byte[] signedBytes(Sig s)
	{
		// No length is written for the timestamps or the previous digest. For example, a
		// two-character ASCII id, two timestamps and a 32-byte digest give 2+2+16+32 = 52 bytes.
		// Any change to this order or encoding makes existing signatures fail.
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			out.writeUTF(s.bot);
			for (long t : s.ts) out.writeLong(t);
			out.write(s.prev);
			out.close();
			return buf.toByteArray();
		}
		catch (IOException e)
		{
			throw new Error(e);
		}
	}
}
