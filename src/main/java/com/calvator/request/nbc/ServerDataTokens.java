/*
 * Fixed ASCII byte markers, each built once from a literal label, that delimit sections of a
 * server data stream: begin and end pairs for image, audio, signature and user blocks, plus
 * end-of-input, end-of-sequence and keep-alive markers.
 */
package com.calvator.request.nbc;

import com.calvator.util.StringUtil;

public interface ServerDataTokens {

	/**
	 * Each constant is one shared array built by StringUtil.toAscii when the interface is
	 * initialized, so every reader sees the same bytes.
	 */
	public static final byte[] TOKEN_BEGIN_IMAGE = StringUtil
			.toAscii("BEGIN IMAGE");
	public static final byte[] TOKEN_END_IMAGE = StringUtil
			.toAscii("END IMAGE");
	public static final byte[] TOKEN_BEGIN_AUDIO = StringUtil
			.toAscii("BEGIN AUDIO");
	public static final byte[] TOKEN_END_AUDIO = StringUtil
			.toAscii("END AUDIO");
	public static final byte[] TOKEN_END_INPUT = StringUtil
			.toAscii("END - INPUT");
	public static final byte[] TOKEN_BEGIN_SGNTR = StringUtil
			.toAscii("BEGIN SGNTR");
	public static final byte[] TOKEN_END_SGNTR = StringUtil
			.toAscii("END SGNTR");
	public static final byte[] TOKEN_END_SEQUENCE = StringUtil
			.toAscii("END SEQUENCE");
	public static final byte[] TOKEN_BEGIN_USERS = StringUtil
			.toAscii("BEGIN USERS");
	public static final byte[] TOKEN_END_USERS = StringUtil
			.toAscii("END USERS");
	public static final byte[] TOKEN_KEEP_ALIVE = StringUtil
			.toAscii("DUMMY CAM");

}
