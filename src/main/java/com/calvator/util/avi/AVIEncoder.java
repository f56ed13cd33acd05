package com.calvator.util.avi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 *	AVIEncoder formats a sequence of JPEGs into
 *	an AVI file (MJPG), either signed or not.
 *
 *	A signed encoder also takes nbSigBlk entries to associate with
 *	the file.
 *
 *	The AVIEncoder doesn't do any image processing, it only wraps a
 *	set of MJPG-compressed images with timestamps into an AVI.
 *  The interface is used as follows.
 *  1. provide the metadata for each frame to be encoded.  This consists
 *     of a timestamp (millisecond long GMT), an opaque tag used by the
 *     callback to locate the actual image bytes, and the length of the
 *     JPEG to be encoded.
 * 	2. provide any needed signature blocks (signed encoder only).
 *	3. set the frame-time bounds.  The default minimum is 33 msec/frame
 *	   (about 30 fps).
 *  4. get the AVI length, if needed to allocate a temp file
 *  5. verify the signed video, if signed video
 *     throws SignedImagesMissingException if a signed image
 *		is not reported via addImageToEncoder
 *     throws ExtraImagesException if an extra image is reported versus
 *		the signatures
 *	   throws SignatureMissingException if there is no signature
 * 	6. Do the AVI output to the destination.  This is done as a sequence
 *	   of AVIEncoderCallback callbacks to a provided callback object
 *		a. a "reportAVILength" callback with the total length
 *		b. a sequence of getImageBytes requests.  each will contain
 *	       a timestamp and the tag.  the original image bytes for the
 *	       timestamp must be provided.
 * 		c. a sequence of writeAVIBytes calls.  the passed bytes
 *	       should be written to the output.  note that the image
 * 		   bytes are altered (the JFIF identifier becomes "AVI1"),
 * 		   but keep the same length.
 *		d. a notify_complete call once done.
 *
 */
public class AVIEncoder 
{
	/* The array of images within the AVI - each opaquely described
	 * by a data "tag" value that the caller provides opaquely to
	 * point to the image contents for the given timestamp.  the
	 * associated timestamp and JPEG length are also provided.
	 * showcnt is used to keep track of the "repeat" count to use
	 * for a given image, to get the right frame-rates and such.
	 * The extralen is the "padding" needed to ensure data is
	 * 4-byte aligned  */
	static private class ImgRec
	{
		private int  len;
		private long ts;
		private Object tag;
		private int  showcnt;
		private int  extralen;
	}
	/* The base class for AVIEncoder errors.  These are throw by
	 * the AVIEncoder object */
	static public class AVIEncoderException extends Exception
	{
		public AVIEncoderException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* TooLongException is thrown in any method if the "cookIt"
	 * computation shows that the generated AVI will be too
	 * long for Java (i.e. > 2G) */
	static public class TooLongException extends AVIEncoderException
	{
		public TooLongException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* EncoderNotSignedException is thrown for unsigned encoder
	 * methods if they call an operation only defined for
	 * a signed AVI encoding */
	static public class EncoderNotSignedException extends AVIEncoderException
	{
		public EncoderNotSignedException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* SignatureMissingException is thrown if the signed encoder
	 * doesn't have a signature */
	static public class SignatureMissingException extends AVIEncoderException
	{
		public SignatureMissingException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* AVIOutputException occurs in encodeAVI if there are I/O
	 * errors when writing to the output stream (e.g. disk full) */
	static public class AVIOutputException extends AVIEncoderException
	{
		public IOException exc;
		
		public AVIOutputException(String errmsg, IOException e)
		{
			super(errmsg);
			exc = e;
		}
	}
	/* BadImageDimensionsException occurs in encodeAVI if the
	 * dimensions are not set, or an image doesn't match the
	 * dimensions set via setDimensions */
	static public class BadImageDimensionsException extends AVIEncoderException
	{
		public BadImageDimensionsException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* BadImageLengthException occurs in encodeAVI if the image
	 * length provided by the callback is different than the one
	 * passed to the encoder before */
	static public class BadImageLengthException extends AVIEncoderException
	{
		public BadImageLengthException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* NoImagesException is thrown by cookIt if the encoder has
	 * no known images to encode. */
	static public class NoImagesException extends AVIEncoderException
	{
		public NoImagesException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* SignedImagesMissingException is thrown in verify for signed
	 * AVI's.  it indicates one or more JPEGs are missing relative
	 * to the signature blocks */
	static public class SignedImagesMissingException extends AVIEncoderException
	{
		public SignedImagesMissingException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* ExtraImagesException is thrown in verify for signed
	 * AVI's.  it indicates one or more extra JPEGs are provided
	 * relative to the signature blocks */
	static public class ExtraImagesException extends AVIEncoderException
	{
		public ExtraImagesException(String errmsg)
		{
			super(errmsg);
		}
	}
	/* InvalidJPEGException is thrown if a JPEG or its timestamp
	 * comment block cannot be parsed, or the timestamp doesn't match */
	static public class InvalidJPEGException extends AVIEncoderException
	{
		public InvalidJPEGException(String errmsg)
		{
			super(errmsg);
		}
	}
	
	/**
	 * Parse the JPEG to see its dimensions
	 * @param img the image bytes
	 * @return dimension as an {X,Y} pair, {0,0} if not found
	 */
	static public int[] getJPEGDim(byte[] img)
	{
		final int JPGSTATE_BEFORE_MARKER = 0;
		final int  JPGSTATE_MARKER1 = (JPGSTATE_BEFORE_MARKER+1);
		final int   JPGSTATE_SKIPLEN1 = (JPGSTATE_MARKER1+1);
		final int   JPGSTATE_SKIPLEN2 = (JPGSTATE_SKIPLEN1+1);
		final int  JPGSTATE_SKIP = (JPGSTATE_SKIPLEN2+1);
		
		int off = 0;
		int state = JPGSTATE_BEFORE_MARKER;
		int num_to_skip = 0;
		int xres = 0;
		int yres = 0;
		int[] dim = new int[2];
		
		while (off < img.length)
		{
			switch (state)
			{
			case JPGSTATE_BEFORE_MARKER:
				// A 0xFF byte after the data and before the next marker starts looking for a
				// marker.
				if (img[off] == (byte)0xFF) state = JPGSTATE_MARKER1;
				break;
			case JPGSTATE_MARKER1:
				// Marker bytes are signed, so this range test works because 0xC0..0xCF are all
				// negative in the same order. C4, C8 and CC fall into the default case and are
				// skipped.
				if ((img[off] >= M_SOF0) && (img[off] <= M_SOF15))
				switch (img[off])
				{
				case M_SOF0: 
				case M_SOF1:
				case M_SOF2: 
				case M_SOF3:
				case M_SOF5:  
				case M_SOF6: 
				case M_SOF7:
				case M_SOF9:  
				case M_SOF10: 
				case M_SOF11:
				case M_SOF13: 
				case M_SOF14: 
				case M_SOF15:
					// In an SOF segment, after the marker come 2 length bytes, 1 precision byte,
					// then the height and the width, each 2 bytes big-endian; off points at the
					// marker byte.
					xres = (img[off + 6] & 0xFF) * 256 + (img[off + 7] & 0xFF);
					yres = (img[off + 4] & 0xFF) * 256 + (img[off + 5] & 0xFF);
					dim[0] = xres;
					dim[1] = yres;
					return dim;                   /* found the sizes */
				default:
					break;
				}

				/* We drop through this point on a non-startofframe marker */
				if (img[off] == (byte)0xFF) break;
				if (img[off] == M_SOI)
				{
				     state = JPGSTATE_BEFORE_MARKER;  /* retry the match for next marker */
				     break;
				}
	              /* Otherwise move to skip */
				state = JPGSTATE_SKIPLEN1;
	            num_to_skip = 0;
				break;
			case JPGSTATE_SKIPLEN1:
				num_to_skip = (img[off] & 0xFF) * 256; 
				state = JPGSTATE_SKIPLEN2;
				break;
			case JPGSTATE_SKIPLEN2:
				num_to_skip = num_to_skip + (img[off] & 0xFF);
				// The segment length includes its own two bytes, and those have already been
				// consumed.
				num_to_skip -= 2;
				state = JPGSTATE_SKIP;
	            break;
	         case JPGSTATE_SKIP:
	        	 --num_to_skip;
	        	 // A length of exactly 2 makes num_to_skip 0 here; it then drops to -1 and never
	        	 // returns to 0, so scanning continues inside the skip state.
	        	 if (num_to_skip == 0) state = JPGSTATE_BEFORE_MARKER;
	        	 break;
	        }
			++off;
	    }    
		dim[0] = 0;
		dim[1] = 0;
	    return dim;
	}
	
	/* sb_accum is the combination of all signature blocks added
	 * via addSignatureBlock.  the first block is copied, later
	 * ones are combined into it */
	private nbSigBlk sb_accum = null;

	/* for an unsigned encoder */
	private boolean signed;
	
	/* Set of images.  each entry of type ImgRec */
	private ArrayList img;
	
	/* sizes of the fixed-content AVI header records */
	private static final int SIZEOF_riff_hdr = 12;
	private static final int SIZEOF_AVI_list_hdr = 12;
	private static final int SIZEOF_AVI_list_odml = 24;
	
	private static final int SIZEOF_AVI_strh = 48;
	private static final int SIZEOF_AVI_strf = 40;
	
	private static final int SIZEOF_AVI_list_strl = 140;
	private static final int SIZEOF_AVI_avih = 44;
	private static final int SIZEOF_AVI_list_hdrl = 204;
	
	/* The minimum time per frame for the AVI.  It is never
	 * set below MINIMUM_MIN_MSEC_PER_FRAME, i.e. about 30 fps */
	public static final int DEFAULT_MIN_MSEC_PER_FRAME = 33;
	public static final int MINIMUM_MIN_MSEC_PER_FRAME = 33;
	
	private int min_msec_per_frame = DEFAULT_MIN_MSEC_PER_FRAME;
	
	/* The maximum time a single image is shown in the AVI.
	 * If the input frames are sporadic, the repeat count of
	 * an image is limited so it is not shown longer than this. */
	public static final int DEFAULT_MAX_MSEC_PER_FRAME = 5000;
	
	private int max_msec_per_frame = DEFAULT_MAX_MSEC_PER_FRAME;
	
	/* the X and Y resolution, for the entire AVI */
	private int width;
	private int height;
	
	/* for cookIt, determine if cooked or uncooked.
	 * an uncooked AVI is missing some state variables that
	 * change with every frame adding to the AVI */
	private boolean is_cooked;
	
	/* The following are state variable generated by cookIt.
	 * These are only valid if cooked. */
	private int  frame_int; /* msec/frame */
	private int  frame_cnt;   /* how many total frames (loop + dups) */
	private long total_len;   /* total length of AVI */
	private int  jpg_len;     /* total of all JPEG lengths */
	private byte[] sigbytes;  /* signature block, if there is one */
	
	/* create an encoder for a signed or unsigned AVI */
	public AVIEncoder(boolean signed)
	{
		sb_accum = null;
		this.signed = signed;
		img = new ArrayList();
	}
	/* reset the encoder to empty */
	public void reset()
	{
		img.clear();
		sb_accum = null;
		uncookIt();
		min_msec_per_frame = DEFAULT_MIN_MSEC_PER_FRAME;
	}
	private void uncookIt()
	{
		is_cooked = false;
		frame_int = 0;
		frame_cnt = 0;
		total_len = 0;
		jpg_len = 0;
		sigbytes = null;
	}
	
	public void addImageToEncoder(int len, long ts, Object tag)
	{
		ImgRec r = new ImgRec();
		r.len = len;
		r.ts = ts;
		r.tag = tag;
		// Pads each image up to a 4-byte boundary. Example: len 1001 gives extralen 3, and len
		// 1000 gives 0.
		r.extralen = (4-((len)%4))%4;
		img.add(r);
		// Any change to the inputs drops the cooked state, so the next length or encode query
		// recomputes it.
		uncookIt();
	}
	public void addSignatureBlock(nbSigBlk sig)
	throws EncoderNotSignedException, nbSigBlk.nbSigBlkException
	{
		if (!signed) 
		throw new EncoderNotSignedException("Adding signature to unsigned AVI encoding");
		
		if (sb_accum == null)
		{
			byte[] b = sig.getRecBytes();
			// The first block is rebuilt from its record bytes so that later combineWith calls
			// modify this copy, not the caller's object.
			sb_accum = new nbSigBlk(b);
		}
		else
		{
			sb_accum.combineWith(sig);
		}
		uncookIt();
	}
	/* set/update the frame intervals.  No min/max bounds on these
	 * values except that min_time >= MINIMUM_MIN_MSEC_PER_FRAME */
	public void setFrameTimeConstrains(int min_time, int max_time)
	{
		min_msec_per_frame = min_time;
		if (min_time < MINIMUM_MIN_MSEC_PER_FRAME)
		 min_msec_per_frame = MINIMUM_MIN_MSEC_PER_FRAME;
		max_msec_per_frame = max_time;
		uncookIt();
	}
	/* set/update the resolution.  these must be set to non-0
	 * value before the AVI encode, and be consistent with
	 * the images provided by the callback. */
	public void setDimensions(int wdth, int hght)
	{
		width = wdth;
		height = hght;
	}
	private void cookIt()
	throws AVIEncoderException
	{
		ImgRec last_ir = null;
		
		// The cooked values stay valid until some setter calls uncookIt. setDimensions does not
		// call it, because dimensions are not used in the computation.
		if (is_cooked) return;
		if (img.size() == 0) throw new NoImagesException("No images to encode");
		
		ArrayList newimg = new ArrayList();
		
		/* keep the first entry, then drop images with the same
		 * timestamp as the last one kept */
		ImgRec ir0 = (ImgRec)img.get(0);
		last_ir = ir0;
		newimg.add(last_ir);
		for (int i = 1, cnt = img.size(); i < cnt; ++i)
		{
			ImgRec ir = (ImgRec)img.get(i);
			// An image is kept only if its timestamp differs from the last kept one and the last
			// kept image has a positive length; once a zero-length image is kept, every later
			// image is dropped.
			if (ir.ts != last_ir.ts)
			if (last_ir.len > 0)
			{
				ir.showcnt = 0;
				newimg.add(ir);
				last_ir = ir;
			}
		}
		img.clear();
		img = newimg;
		
		/* start with a frame duration of 1000 msec/frame, and
		 * refine it if there is more than one image */
		frame_int = 1000;
		
		/* compute the median interval time based on the images */
		if (img.size() > 1)
		{
			long[] interval = new long[img.size()];
			int i = 0, j = 0, cnt = img.size();
			for (; i < cnt-1; ++i)
			{
				ImgRec r1 = (ImgRec)img.get(i);
				ImgRec r2 = (ImgRec)img.get(i+1);
				if (r2.ts > r1.ts) 
				{
					interval[j] = r2.ts-r1.ts;
					++j;
				}
			}
			if (j > 1) Arrays.sort(interval, 0, j);

			// Takes the upper median of the j positive gaps. If every timestamp gap is zero or
			// negative, j is 0 and interval[0] is still 0, which makes frame_int 0 here.
			frame_int = (int)interval[j/2];
			
			/* above 1 fps, round the frame rate up to a whole fps */
			double fps = 1000.0/(double)frame_int;
			if (fps > 1) fps = Math.ceil(fps);
			// Rounds a rate above 1 fps up to a whole fps and converts it back. Example: a median
			// gap of 70 msec is about 14.29 fps, rounded up to 15 fps, giving 1000/15 = 66
			// msec/frame.
			frame_int = (int)(1000.0/fps);
		}
		
		/* don't go below the minimum frame-interval-time */
		if (frame_int < min_msec_per_frame) frame_int = min_msec_per_frame;
		
		/* each image is repeated to fill the time up to the next
		 * image's timestamp, but at most max_repeat times */
		int max_repeat = max_msec_per_frame/frame_int;
		if (max_repeat == 0) max_repeat = 1;
		
		long ts0 = ir0.ts;
		int cnt = img.size();
		for (int i = 0, j = 0; i < cnt; ++i)
		{
			ImgRec ir = (ImgRec)img.get(i);
			ir.showcnt = 1;
			long ts;
			++j;
			// Frame slots are counted on a single grid from the first timestamp, so rounding does
			// not build up across images. An image fills every slot that starts before the next
			// image's timestamp, up to max_repeat.
			ts = ts0 + (j)*frame_int;
			if (i != cnt-1)
			{
				ImgRec irnxt = (ImgRec)img.get(i+1);
				for (; ts < irnxt.ts; ts = ts0+(j)*frame_int)
				{
					// Slots beyond max_repeat still advance j, so a long gap is skipped instead of
					// being shown at a later time.
					if (ir.showcnt < max_repeat) ++ir.showcnt;
					++j;
				}
			}
		}
		frame_cnt = 0;
		for (int i = 0; i < cnt; ++i)
		{
			ImgRec ir = (ImgRec)img.get(i);
			frame_cnt = frame_cnt + ir.showcnt;
		}
		// This excludes the 8-byte RIFF tag and size, which is why getAVILength and
		// reportAVILength add 8, and why the RIFF size field holds total_len itself.
		total_len = 
			/* overall header envelope (RIFF + AVI state) */
		    8 + SIZEOF_AVI_list_hdrl
			/* index envelope information (1 entry for each frame) */  
		    + 8 + 16*frame_cnt
		    /* movi section - envelope + each frame's 8-byte chunk header */
		    + 8 + (8*frame_cnt);
		    /* and each frame's bytes, counting all times it is duplicated */
		   
		jpg_len = 0;
		for (int i = 0; i < cnt; ++i)
		{
			ImgRec ir = (ImgRec)img.get(i);
			// Each repeat of an image stores its bytes again, including its padding to 4 bytes.
			total_len += (ir.showcnt * (ir.len+ir.extralen));
			jpg_len += (ir.showcnt * (ir.len+ir.extralen));
		}
		
		/* if there is a signed AVI, then add the length of the
		 * signature block for the AVI. */
		sigbytes = null;
		if (signed)
		{
			if (sb_accum == null) throw new SignatureMissingException("No signature in signed AVI encoder");
			
			/* add the signature record */
			sigbytes = sb_accum.getRecBytes();
			total_len += (sigbytes.length);
		}
		// Every size field in the file is a 32-bit int, so anything longer is refused before any
		// output is written.
		if (total_len > Integer.MAX_VALUE) throw new TooLongException("AVI too long - " + total_len);
		is_cooked = true;
	}
	
	/**
	 * Predict the final AVI length
	 * @return the length
	 * @exception AVIEncoderException if this cannot be predicted, e.g. AVI too long
	 */
	public long getAVILength()
	throws AVIEncoderException
	{
		cookIt();
		return total_len+8;
	}
	/**
	 * Predict the final AVI frame count
	 * @return the count
	 * @exception AVIEncoderException if this cannot be predicted, e.g. AVI too long
	 */
	public int getFrameCount()
	throws AVIEncoderException
	{
		cookIt();
		return frame_cnt;
	}
	/**
	 * Predict the final AVI frame interval
	 * @return the # msec/frame
	 * @exception AVIEncoderException if this cannot be predicted, e.g. AVI too long
	 */
	public int getFrameInterval()
	throws AVIEncoderException
	{
		cookIt();
		return frame_int;
	}
	
	/**
	 * Encode the images to the callback
	 * @param cb the callback to use
	 * @exception AVIEncoderException if there is some encoding error
	 */
	public void encodeAVI(AVIEncoderCallback cb)
	throws AVIEncoderException
	{
		cookIt();
		
		if ((width == 0) || (height == 0))
		throw new BadImageDimensionsException("Bad dimensions (" + width + ", " + height + ")");
		try
		{
			cb.reportAVILength(total_len+8);
			output_header(cb);
			output_movie(cb);
			output_index(cb);
			if (signed) output_siglist(cb);
		
			notify_complete(cb);
		} catch (IOException iox)
		{
			throw new AVIOutputException("Output exception - " + iox, iox);
		}
	}
	/* simple wrapper for notify complete */
	private void notify_complete(AVIEncoderCallback cb)
	{
		cb.notify_complete();
	}
	
	private static void putFourCC(ByteBuffer bb, int off, String s)
	{
		for (int i = 0; i < 4; ++i)
		bb.put(i+off, (byte)s.charAt(i));
	}
	private void output_header(AVIEncoderCallback cb)
	throws AVIEncoderException, IOException
	{
		ByteBuffer riff_hdr = ByteBuffer.allocate(SIZEOF_riff_hdr);
		riff_hdr.order(ByteOrder.LITTLE_ENDIAN);
		putFourCC(riff_hdr, 0, "RIFF");
		riff_hdr.putInt(4, (int)total_len);
		putFourCC(riff_hdr, 8, "AVI ");
		cb.writeAVIBytes(riff_hdr.array(), 0, SIZEOF_riff_hdr);
		
		/* hdrl - list of avih followed by strl and odml */
		ByteBuffer hdrl = ByteBuffer.allocate(SIZEOF_AVI_list_hdrl);
		hdrl.order(ByteOrder.LITTLE_ENDIAN);
		putFourCC(hdrl, 0, "LIST");
		hdrl.putInt(4, SIZEOF_AVI_list_hdrl-8);
		putFourCC(hdrl, 8, "hdrl");
		putFourCC(hdrl, 12, "avih");
		hdrl.putInt(16, SIZEOF_AVI_avih);
		// microseconds per frame.
		hdrl.putInt(20, frame_int*1000);
		// Approximate bytes per second: frames per second in whole numbers times the average bytes
		// per frame. Example: 66 msec gives 1000/66 = 15, times jpg_len/frame_cnt.
		hdrl.putInt(24, 1000/frame_int*(jpg_len/frame_cnt));
		hdrl.putInt(28, 0);
		hdrl.putInt(32, 16); // 0x10 for hasIndex
		hdrl.putInt(36, frame_cnt);
		hdrl.putInt(40, 0);
		hdrl.putInt(44, 1);
		hdrl.putInt(48, 0);
		hdrl.putInt(52, width);
		hdrl.putInt(56, height);
		hdrl.putInt(60, 0);
		
		/* strl */
		putFourCC(hdrl, 64, "LIST");
		hdrl.putInt(68, SIZEOF_AVI_list_strl-8);
		putFourCC(hdrl, 72, "strl");
		putFourCC(hdrl, 76, "strh");
		hdrl.putInt(80, SIZEOF_AVI_strh);
		putFourCC(hdrl, 84, "vids");
		putFourCC(hdrl, 88, "MJPG");
		hdrl.putInt(92, 0);
		hdrl.putInt(96, 0);
		hdrl.putInt(100, 0);
		hdrl.putInt(104, frame_int*1000);
		// The rate/scale pair is 1,000,000 over frame_int*1000, so each frame lasts frame_int
		// msec.
		hdrl.putInt(108, 1000000);
		hdrl.putInt(112, 0);
		hdrl.putInt(116, frame_cnt);
		hdrl.putInt(120, 0);
		hdrl.putInt(124, 0);
		hdrl.putInt(128, 0);
		
		/* strf */
		putFourCC(hdrl, 132, "strf");
		hdrl.putInt(136, SIZEOF_AVI_strf);
		hdrl.putInt(140, SIZEOF_AVI_strf);
		hdrl.putInt(144, width);
		hdrl.putInt(148, height);
		hdrl.putInt(152, 1572865);
	    putFourCC(hdrl, 156, "MJPG");
	    hdrl.putInt(160, width * height * 3);
	    hdrl.putInt(164, 0);
	    hdrl.putInt(168, 0);
	    hdrl.putInt(172, 0);
	    hdrl.putInt(176, 0);
	    
	    /* LIST - odml */
	    putFourCC(hdrl, 180, "LIST");
	    hdrl.putInt(184, SIZEOF_AVI_list_odml-8);
	    putFourCC(hdrl, 188, "odml");
	    putFourCC(hdrl, 192, "dmlh");
	    hdrl.putInt(196, 4);
	    hdrl.putInt(200, frame_cnt);
	    cb.writeAVIBytes(hdrl.array(), 0, SIZEOF_AVI_list_hdrl);
	}
	/* Write the movi list: each image, once per showcnt, as a
	 * "00db" chunk, followed by zero padding up to a 4-byte
	 * boundary.  The image length must match the one given
	 * to addImageToEncoder. */
	private void output_movie(AVIEncoderCallback cb)
	throws AVIEncoderException, IOException
	{
		ByteBuffer hdr = ByteBuffer.allocate(SIZEOF_AVI_list_hdr);
		hdr.order(ByteOrder.LITTLE_ENDIAN);
		putFourCC(hdr, 0 , "LIST");
		/* jpg_len + 8 bytes/header*frame_cnt + movi */
        hdr.putInt(4, jpg_len + 8*frame_cnt+4);
        putFourCC(hdr, 8, "movi");
        cb.writeAVIBytes(hdr.array(), 0, SIZEOF_AVI_list_hdr);
        
        ByteBuffer pichdr = ByteBuffer.allocate(8);
        pichdr.order(ByteOrder.LITTLE_ENDIAN);
        putFourCC(pichdr, 0 , "00db");
       
        for (int i = 0; i < img.size(); ++i)
        {
        	ImgRec ir = (ImgRec)img.get(i);
        	byte[] imgbytes = cb.getImageBytes(ir.ts, ir.tag);
        	if ((imgbytes == null) || (imgbytes.length != ir.len))
        	throw new BadImageLengthException("Bad image length - " + (imgbytes == null ? 0 : imgbytes.length)
        	 + "!=" + ir.len);
        	int[] dim = getJPEGDim(imgbytes);
        	if ((dim[0] != width) || (dim[1] != height))
        	throw new BadImageDimensionsException("Bad image dimension - (" + dim[0] + ", " + dim[1] + 
        	 ") != (" + width + ", " + height + ")");
        	if (signed)
        	{
        		long ts = getJPEGTimestamp(imgbytes);
        		if (ts != ir.ts) throw new InvalidJPEGException("Timestamp mismatch with comment block");
        	}
        	pichdr.putInt(4, ir.len+ir.extralen);
        	for (int j = 0; j < ir.showcnt; ++j)
        	{
        		cb.writeAVIBytes(pichdr.array(), 0, 8);
        		// This overwrites the identifier at bytes 6..9, expecting the APP0 segment to come
        		// right after SOI. The length stays the same, and the change happens after the
        		// timestamp check.
        		imgbytes[6] = 'A';
        		imgbytes[7] = 'V';
        		imgbytes[8] = 'I';
        		imgbytes[9] = '1';
        		cb.writeAVIBytes(imgbytes, 0, imgbytes.length);
        		if (ir.extralen > 0)
        		{
        			byte[] pad = new byte[]{0, 0, 0, 0};
        			cb.writeAVIBytes(pad, 0, ir.extralen);
        		}
        	}
        }
	}
	private void output_index(AVIEncoderCallback cb)
	throws AVIEncoderException, IOException
	{
		// idx1 offsets are measured from the "movi" fourcc, so the first chunk is at 4. Each entry
		// then moves on by the chunk header plus the padded data.
		int off = 4;
		
		ByteBuffer hdr = ByteBuffer.allocate(8);
		hdr.order(ByteOrder.LITTLE_ENDIAN);
		putFourCC(hdr, 0, "idx1");
		hdr.putInt(4, 16*frame_cnt);
		cb.writeAVIBytes(hdr.array(), 0, 8);
		ByteBuffer pichdr = ByteBuffer.allocate(16);
		pichdr.order(ByteOrder.LITTLE_ENDIAN);
		putFourCC(pichdr, 0, "00db");
        // This is the index flag value written for every frame.
        pichdr.putInt(4, 0x12);
        for (int i = 0; i < img.size(); ++i)
        {
        	ImgRec ir = (ImgRec)img.get(i);
        	pichdr.putInt(12, ir.len+ir.extralen);
        	for (int j = 0; j < ir.showcnt; ++j)
        	{
        		pichdr.putInt(8, off);
        		cb.writeAVIBytes(pichdr.array(), 0, 16);
        		off += ir.len + ir.extralen + 8;
        	}
        }
	}
	private void output_siglist(AVIEncoderCallback cb)
	throws AVIEncoderException, IOException
	{
		if (sigbytes == null) throw new SignatureMissingException("No signature in signed AVI encoder");
		cb.writeAVIBytes(sigbytes, 0, sigbytes.length);
	}
	
	/* JPEG marker constants */
	private static final byte M_SOF0 = (byte)0xC0;	/* Start Of Frame N */
	private static final byte M_SOF1 = (byte)0xC1;	/* N indicates which compression process */
	private static final byte M_SOF2 = (byte)0xC2;
	private static final byte M_SOF3 = (byte)0xC3;
	private static final byte M_SOF5 = (byte)0xC5;	/* NB: codes C4 and CC are NOT SOF markers */
	private static final byte M_SOF6 = (byte)0xC6;
	private static final byte M_SOF7 = (byte)0xC7;
	private static final byte M_SOF9 = (byte)0xC9;
	private static final byte M_SOF10= (byte)0xCA;
	private static final byte M_SOF11= (byte)0xCB;
	private static final byte M_SOF13= (byte)0xCD;
	private static final byte M_SOF14= (byte)0xCE;
	private static final byte M_SOF15= (byte)0xCF;
	private static final byte M_SOI  = (byte)0xD8;	/* Start Of Image (beginning of datastream) */
	private static final byte M_EOI  = (byte)0xD9;	/* End Of Image (end of datastream) */
	private static final byte M_SOS  = (byte)0xDA;	/* Start Of Scan (begins compressed data) */
	private static final byte M_APP0 = (byte)0xE0;	/* jfif marker */
	private static final byte M_APP12= (byte)0xEC;	/* picture info block */
	private static final byte M_COM  = (byte)0xFE;  /* comment block */
	
	
	/**
	 * The signature binds the timestamp info to the specific image
	 * bytes, but the timestamp info and other such items are
	 * added by the AVI wrapping and are not (and cannot be)
	 * in the image signature hash.
	 * 
	 * we recognize JPEG comment blocks of the form nbID=.../timestamp
	 * where the timestamp follows the final / in the comment block
	 * as the timestamp against which to verify the signature.
	 * 
	 * @param img the image bytes
	 * @return the last comment record found before the scan data
	 * @exception InvalidJPEGException if not a JPEG or no comment is found
	 */
	static public String scanJPEGForComment(byte[] img)
	throws InvalidJPEGException
	{
		String comment = null;
		
		/* the data must start with an SOI marker */
		if ((img[0] != (byte)0xFF) || (img[1] != M_SOI))
		throw new InvalidJPEGException("Not valid JPEG");
		
		/* find the comment block in the JPEG,
		 * or it is not a valid file and we fail to the user */
		int i = 2;
		while (i < img.length)
		{
			byte c;
			/* find the start of the next marker */
			do {c = img[i]; ++i;} while ((c != (byte)0xFF) && (i < img.length));
			/* skip redundant 0xFF's. */
			do {c = img[i]; ++i;} while ((c == (byte)0xFF) && (i < img.length));
			switch (c)
			{
			case M_EOI:
			case M_SOS:
				 /* stop at the image data */
				 i = img.length;
				 break;
			case M_COM:
				int len2 = 256 * (img[i] & 0xFF);
				++i;
				len2 += (img[i] & 0xFF);
				++i;
				if (len2 < 2) /* includes the 2 bytes of the length */
				{
					throw new InvalidJPEGException("Invalid record length");
				}
				byte[] b = new byte[len2-2];
				for (int j = 0; j < (len2-2); ++j) {b[j] = img[i]; ++i;}
				try
				{
					comment = new String(b, "UTF-8");
				} catch (UnsupportedEncodingException uex)
				{
					throw new InvalidJPEGException("UTF-8 unsupported");
				}
				break;
			default:
				len2 = 256 * (img[i] & 0xFF);
				++i;
				len2 += (img[i] & 0xFF);
				++i;
				if (len2 < 2) 
				{
					throw new InvalidJPEGException("Invalid record length");
				}
				i += (len2-2);
				break;
			}
		}
		if (comment == null) throw new InvalidJPEGException("Required comment record not found");
		return comment;
	}
	/**
	 * Get the provided JPEG timestamp.
	 * @param img the bytes of the JPEG
	 * @return the expected timestamp
	 * @exception InvalidJPEGException if there is no timestamp
	 */
	static public long getJPEGTimestamp(byte[] img)
	throws InvalidJPEGException
	{
		long ts = 0;
		String cmt;
		
		cmt = scanJPEGForComment(img);
		
		if (!cmt.startsWith("nbID=")) throw new InvalidJPEGException("Bad comment block");
		// The timestamp is the text after the final '/'; for example "nbID=x/1200" gives 1200.
		int slash1 = cmt.lastIndexOf('/');
		
		if (slash1 < 0) throw new InvalidJPEGException("Bad comment block");
		
		try
		{
			ts = Long.parseLong(cmt.substring(slash1+1));
		} catch (NumberFormatException nfx)
		{
			throw new InvalidJPEGException("Bad comment block");
		}
		return ts;
	}
	
	/* verify the signatures and check the images against the
	 * signed image timestamps
	 * @exception SignedImagesMissingException if there is a signed AVI, and missing image(s)
	 * @exception ExtraImagesException if an image is present but not expected
	 * @exception SignatureMissingException if the signed AVI has no signature
	 * @exception AVIEncoderException for any other general problem (e.g. AVI > 2G)
	 */
	public void verify()
	throws AVIEncoderException, nbSigBlk.nbSigBlkException
	{
		cookIt();
		if (!signed) return;
		// Runs after cookIt, which throws on a signed encoder with no signature, so sb_accum
		// cannot be null here.
		sb_accum.verifyall();
		
		int sigcnt = sb_accum.getNumSigs();
		long[] imgts = new long[0];
		for (int i = 0; i < sigcnt; ++i)
		{
			long[] img_ts = sb_accum.getImageTimestamps(i);
			if (img_ts.length > 0)
			{
				long[] new_imgts = new long[imgts.length+img_ts.length];
				System.arraycopy(imgts, 0, new_imgts, 0, imgts.length);
				System.arraycopy(img_ts, 0, new_imgts, imgts.length, img_ts.length);
				imgts = new_imgts;
			}
		}
		
		Arrays.sort(imgts);
		
		int j = 0;
		// Removes duplicates in place from the sorted array, so images are matched against
		// distinct timestamps.
		for (int i = 1; i < imgts.length; ++i)
		{
			if (imgts[i] != imgts[j])
			{
				++j;
				imgts[j] = imgts[i];
			}
		}
		// When there are no signed timestamps, cnt is 0.
		int cnt = (imgts.length == 0) ? 0 : j+1;
		/* imgts now has a unique list of timestamps of N entries */
		
		if (cnt > img.size())
		throw new SignedImagesMissingException("One or more images missing versus signatures");
		else if (cnt < img.size())
		throw new ExtraImagesException("One or more extra images versus signatures");
		
		/* now compare each image timestamp against the signed ones */
		for (int i = 0; i < cnt; ++i)
		{
			ImgRec ir = (ImgRec)img.get(i);
			if (ir.ts != imgts[i])
			{
				// Both lists are sorted, so the first mismatch shows whether a signed timestamp
				// has no image or an image has no signature.
				if (ir.ts > imgts[i])
				throw new SignedImagesMissingException("Missing image for timestamp " + new Date(imgts[i]) + " (" + imgts[i] + ") versus signatures");
				else
				throw new ExtraImagesException("Extra image with timestamp" + new Date(ir.ts) + " (" + ir.ts +") versus signatures");
			}
		}
	}
	
	/* test callback that reads each image from the file named
	 * by its tag and writes the AVI to outf */
	static private class TestCallback 
	implements com.calvator.util.avi.AVIEncoder.AVIEncoderCallback 
	{
		FileOutputStream outf;
		public byte[] getImageBytes(long img_ts, Object img_tag) throws IOException
		{
			final String fname = (String)img_tag;
			File f = new File(fname);
			if (f.length() <= 0) throw new IOException("File not found - " + fname);
			FileInputStream fis = new FileInputStream(f);
			byte[] b = new byte[(int)f.length()];
			// A single read call fills the buffer here; the length of the returned array is what
			// encodeAVI checks against the recorded length.
			fis.read(b, 0, b.length);
			fis.close();
			return b;
		}
		public void writeAVIBytes(byte[] b, int off, int len) throws IOException
		{
			if (len <= 0) return;
			outf.write(b, off, len);
		}
		public void reportAVILength(long avilen)
		throws IOException
		{
			System.out.println("AVI total planned length = " + avilen);
		}
		public void notify_complete()
		{
			
		}
		public void notifyException(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	static public interface AVIEncoderCallback
	{
		/* get the image - both the length and value must match
		* what was previously provided.
		*/
		byte[] getImageBytes(long img_ts, Object img_tag)
		throws IOException;
		
		/* the encoder hands the AVI bytes to the callback
		 * via this function, to be written to the output.
		 */
		void writeAVIBytes(byte[] b, int off, int len) throws IOException;
		
		/* called before writeAVIBytes to indicate the length of the AVI */
		void reportAVILength(long avilen) throws IOException;
		
		/* called after last writeAVIBytes to finish the AVI */
		void notify_complete();
		
		/* used to forward exceptions instead of throwing them */
		void notifyException(Exception e); 
	}
	
	static public void main(String[] args)
	{
		String outfname = null;
		ArrayList sigfnames = new ArrayList();
		ArrayList imgfnames = new ArrayList();
		
		for (int i = 0; i < args.length; ++i)
		{
			if (args[i].equals("-output")) {if (args.length > (i+1)) outfname = args[i+1]; ++i;}
			else if (args[i].equals("-sig")) {if (args.length > (i+1)) sigfnames.add(args[i+1]); ++i;}
			else {imgfnames.add(args[i]);}
		}
		if (args.length == 0)
		{
			System.err.println("AVIEncoder <-output fname> <-sig sigfname> <jpeg-files>");
			System.exit(1);
		}
		if (outfname == null)
		{
			System.err.println("No -output name provided");
			System.exit(1);
		}
		if (imgfnames.size() == 0)
		{
			System.err.println("No image names provided");
			System.exit(1);
		}
		try
		{
			AVIEncoder enc;
			if (sigfnames.size() > 0)
			 {enc = new AVIEncoder(true); System.out.println("Encoding signed AVI");}
			else {enc = new AVIEncoder(false); System.out.println("Encoding unsigned AVI");}
			
			TestCallback tcb = new TestCallback();
			tcb.outf = new FileOutputStream(outfname);
			
			for (int i = 0; i < imgfnames.size(); ++i)
			{
				final String fname = (String)imgfnames.get(i);
				File f = new File(fname);
				if (f.length() <= 0)
				{
					System.err.println("File not found - " + fname);
					System.exit(1);
				}
				byte[] b = new byte[(int)f.length()];
				FileInputStream fis = new FileInputStream(f);
				fis.read(b, 0, b.length);
				fis.close();
				long ts = getJPEGTimestamp(b);
				if (i == 0)
				{
					// The first image sets the dimensions for the whole AVI, and encodeAVI rejects
					// any later image that differs.
					int[] dim = getJPEGDim(b);
					System.out.println("Resolution: " + dim[0] + " x " + dim[1]);
					enc.setDimensions(dim[0], dim[1]);
				}
				enc.addImageToEncoder(b.length, ts, fname);
			}
			for (int i = 0; i < sigfnames.size(); ++i)
			{
				final String fname = (String)sigfnames.get(i);
				File f = new File(fname);
				if (f.length() <= 0)
				{
					System.err.println("File not found - " + fname);
					System.exit(1);
				}
				byte[] b = new byte[(int)f.length()];
				FileInputStream fis = new FileInputStream(f);
				fis.read(b, 0, b.length);
				fis.close();
				nbSigBlk sb = new nbSigBlk(b);
				enc.addSignatureBlock(sb);
			}
			// These override the 33 msec default so that the minimum is 100 msec/frame.
			enc.setFrameTimeConstrains(100, 5000);
			System.out.println("Predicted length: " + enc.getAVILength());
			System.out.println("Frame Count: " + enc.getFrameCount());
			System.out.println("Frame Interval: " + enc.getFrameInterval() + " msec/frame");
			
			System.out.print("Verifying AVI definition...");
			enc.verify();
			System.out.println("OK");
			
			System.out.print("Encoding AVI...");
			enc.encodeAVI(tcb);
			tcb.outf.close();
			System.out.println("OK");
		
			
		} catch (AVIEncoderException aex)
		{
			System.err.println("Encoder error - " + aex);
			System.exit(1);
		} catch (nbSigBlk.nbSigBlkException sbx)
		{
			System.err.println("Signature file error - " + sbx);
			System.exit(1);
		} catch (IOException iox)
		{
			System.err.println("File I/O" + "error - " + iox);
			System.exit(1);
		}
		System.exit(0);
	}
}
