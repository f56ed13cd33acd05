// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: TEA, the public
// Tiny Encryption Algorithm (Wheeler and Needham: 64-bit blocks, a 128-bit key, 32 cycles), with
// the byte, int and hex conversions its callers use. CALVATOR_KEY is this stand-in's own key for
// the local stores it protects (the saved-login cache, hidden passwords); it is not the maker's,
// so nothing written by the maker's library can be read back with it.
package com.apc.isxc.util;

import java.nio.charset.StandardCharsets;

/**
 * The Tiny Encryption Algorithm. Data are taken as big-endian 32-bit words, padded with zero bytes
 * to whole 8-byte blocks.
 */
public class TEA
{
	/** The key (32 hex digits) of the local stores: the login cache and hidden passwords. */
	public static final String CALVATOR_KEY = "391539261CC1539A761C56219ACB4538";

	private static final int DELTA = 0x9E3779B9;

	private static TEA _localTea;

	private int[] _key;

	/** @param key the 128-bit key as four words. */
	public TEA(int[] key)
	{
		if (key.length != 4)
		{
			throw new IllegalArgumentException("The key must be 4 words");
		}
		_key = key.clone();
	}

	/**
	 * @param key the 128-bit key as a big-endian number: shorter keys are taken with leading zero
	 * 	bytes, and only the low 16 bytes of a longer one count (as BigInteger.toByteArray() gives
	 * 	17 bytes for a key whose top bit is set).
	 */
	public TEA(byte[] key)
	{
		byte[] k = new byte[16];
		int n = Math.min(key.length, 16);
		System.arraycopy(key, key.length - n, k, 16 - n, n);
		_key = toWords(k, 16);
	}

	/** Hides the text (e.g. a password to store) with CALVATOR_KEY, as hex. */
	public static String hideMe(String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		TEA tea = getLocalTea();
		return tea.binToHex(tea.encode(b, b.length));
	}

	/** Gives back the text that {@link #hideMe(String)} hid. */
	public static String showMe(String hex)
	{
		TEA tea = getLocalTea();
		byte[] b = tea.decode(tea.hexToBin(hex));
		int n = b.length;
		while (n > 0 && b[n - 1] == 0)
		{
			n--;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	private static synchronized TEA getLocalTea()
	{
		if (_localTea == null)
		{
			_localTea = new TEA(new java.math.BigInteger(CALVATOR_KEY, 16).toByteArray());
		}
		return _localTea;
	}

	/** Enciphers the first <i>count</i> bytes, padded with zeros to whole blocks. */
	public int[] encode(byte[] b, int count)
	{
		int[] v = toWords(b, count);
		for (int i = 0; i < v.length; i += 2)
		{
			encipher(v, i);
		}
		return v;
	}

	/** Deciphers the words into bytes (whole blocks, padding included). */
	public byte[] decode(int[] enc)
	{
		int[] v = enc.clone();
		for (int i = 0; i < v.length; i += 2)
		{
			decipher(v, i);
		}
		return toBytes(v);
	}

	/** Deciphers the first <i>count</i> bytes (whole blocks) into bytes. */
	public byte[] decode(byte[] b, int count)
	{
		return decode(toWords(b, count));
	}

	/** The words as hex, 8 digits each. */
	public String binToHex(int[] v)
	{
		StringBuffer buf = new StringBuffer(v.length * 8);
		for (int i = 0; i < v.length; i++)
		{
			String s = Integer.toHexString(v[i]);
			for (int j = s.length(); j < 8; j++)
			{
				buf.append('0');
			}
			buf.append(s);
		}
		return buf.toString();
	}

	/** The words of hex text, 8 digits each. */
	public int[] hexToBin(String hex)
	{
		int[] v = new int[hex.length() / 8];
		for (int i = 0; i < v.length; i++)
		{
			v[i] = (int) Long.parseLong(hex.substring(i * 8, i * 8 + 8), 16);
		}
		return v;
	}

	private void encipher(int[] v, int i)
	{
		int v0 = v[i], v1 = v[i + 1], sum = 0;
		for (int n = 0; n < 32; n++)
		{
			sum += DELTA;
			v0 += ((v1 << 4) + _key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + _key[1]);
			v1 += ((v0 << 4) + _key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + _key[3]);
		}
		v[i] = v0;
		v[i + 1] = v1;
	}

	private void decipher(int[] v, int i)
	{
		int v0 = v[i], v1 = v[i + 1], sum = DELTA << 5;
		for (int n = 0; n < 32; n++)
		{
			v1 -= ((v0 << 4) + _key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + _key[3]);
			v0 -= ((v1 << 4) + _key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + _key[1]);
			sum -= DELTA;
		}
		v[i] = v0;
		v[i + 1] = v1;
	}

	/** The first <i>count</i> bytes as big-endian words, zero-padded to whole 8-byte blocks. */
	private static int[] toWords(byte[] b, int count)
	{
		int[] v = new int[((count + 7) / 8) * 2];
		for (int i = 0; i < count; i++)
		{
			v[i / 4] |= (b[i] & 0xff) << (8 * (3 - i % 4));
		}
		return v;
	}

	private static byte[] toBytes(int[] v)
	{
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte) (v[i / 4] >>> (8 * (3 - i % 4)));
		}
		return b;
	}
}
