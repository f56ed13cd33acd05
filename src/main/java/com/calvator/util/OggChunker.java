package com.calvator.util;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.Info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * The OggChunker class can take an Ogg audio file and create a sequence of
 * shorter Ogg audio files around a specified Length (in seconds) as well as
 * a valid Ogg header and footer.
 * The approximate alorithym for doing so is:
 * - read and copy header from input file
 * - while ! end of file
 * 	- copy input file into an output file
 * 	- read returned output file and parse out the length of the file
 *  - if the length of the previous file exceeds the specified target
 *  - truncate ???
 * - end while
 * 
 */
public class OggChunker
{
	/** Size in bytes of the Ogg buffer read off disk. */
	public static int READCHUNK = 4096;
	/** input stream. */
	private InputStream data;	
	/** handles the input buffer as byte arrays. */
	private SyncState syncIn = new SyncState();
	/** handles the incoming packet. */    
	private StreamState streamIn = new StreamState();   
	/** Vorbis stream info (sample rate, block sizes). */
    private Info vi = new Info();
    /** Serial ID for main input stream. */
    private int serial;
    /** used to calculate block sizes. */
    private int prevW;
    /** Ogg comment metadata (not used). */
    private Comment vc = new Comment();
    /** Ogg headers required at start of each individual Ogg file. */
    private byte[] mainbuf;
    /** Ogg headers required at start of each individual Ogg file. */
    private byte[] codebuf;
    private int mainlen;
    private int codelen;
    /** stores data packets for cutting file. */
    private Packet packet1 = null;
    private Packet packet2 = null;
    /** outbound stream state machine. */
    private StreamState streamOut = new StreamState();     
    /** generator for new serial number. */
    private Random rand = new Random();
    /** flag to know if file is done. */
    private boolean lastChunk = false;
    /** length of one output file (in granule units - ie, sample positions). */
    private long cutLength;
    private long lastCutPoint;
    private long nextCutPoint;
    /** number of packets written to the output (by the Ogg encoder). */
    private int packetNum;
    /** the current granulation position. */
    private long granulePos;
    
    private Logger log = Logger.getLogger(getClass());

   /**
	* Get the block size
	*
	* @param op Vorbis packet
	* @returns size of the block
	*/
    private long getBlockSize(Packet op)
    {
    	int t = vi.blocksize(op);
    	// Advances by a quarter of the sum of this packet's and the previous packet's block sizes;
    	// prevW carries the previous size between calls.
    	long ret = (t+prevW)/4;
    	prevW = t;
    	return ret;
    }

    /** Returns a copy of the packet that owns its own data. */
    private Packet copyPacket(Packet src)
    {
    	Packet p = new Packet();
    	p.packet_base = new byte[src.bytes];
    	System.arraycopy(src.packet_base, src.packet, p.packet_base, 0, src.bytes);
    	p.packet = 0;
    	p.bytes = src.bytes;
    	p.b_o_s = src.b_o_s;
    	p.e_o_s = src.e_o_s;
    	p.granulepos = src.granulepos;
    	p.packetno = src.packetno;
    	return p;
    }

   /**
	* Reads data from the inputstream and buffer it
	*
	* @returns number of bytes read, 0 at end of input
	*/
    private int readData()
	{
		byte[] input = new byte[READCHUNK];
		int read = 0;
		int bytes;
		try
		{
			// Returns 0 on end of input; after an IOException read stays 0, so nothing is buffered
			// and the caller sees the same result as end of input.
			read = data.read(input);
			if (read == -1) {
				return 0;
			}	
		} catch (IOException e)
		{
			log.error("Error reading from Ogg input", e);
		}
		bytes = syncIn.buffer(read);
		// Copies into the sync buffer at the offset it returned, then wrote() commits the bytes.
		System.arraycopy(input, 0, syncIn.data, bytes, read);
		syncIn.wrote(read);
		return read;
	}

   /**
	* Writes data to the appropriate output stream.
	*
	* @returns success or failure (true or false)
	*/
    private boolean writeData(StreamState stream, OutputStream os, boolean flush)
	{	
		Page page = new Page();
		
		if (flush)
		{
			// flush forces out every pending packet, even a partial page; pageout only emits full
			// pages.
			while (stream.flush(page) == 1)
			{
				try
				{
					os.write(page.header_base, page.header, page.header_len);
					os.write(page.body_base, page.body, page.body_len);	
				} catch (IOException e)
				{
					log.error("Error writing to output stream", e);
					return false;
				}			
			}
		} else
		{
			while (stream.pageout(page) == 1)
			{
				try
				{
					os.write(page.header_base, page.header, page.header_len);
					os.write(page.body_base, page.body, page.body_len);	
				} catch (IOException e)
				{
					log.error("Error writing to output stream", e);
					return false;
				}			
 			}		
		}
		return true;
	}

   /**
	* Reads the Ogg Vorbis headers
	*
	* @returns success or failure (true or false)
	*/
	private boolean readHeaders()
	{
		int i, res;
		Page page = new Page();
		Packet packet = new Packet();
		syncIn.init();
		vi.init();
		vc.init();
		// Read and process the identification header, the comment header
		// and code books.  Grab a copy so that it can be replicated
		// at the start of each chunk.

		// read in the first page
		readData();

		if (syncIn.pageout(page) != 1)
		{
			log.error("Input not Ogg audio");
			return false;
		}
			
		serial = page.serialno();
		streamIn.init(serial);
	
		if (streamIn.pagein(page) < 0)
		{
			log.error("Error in first Ogg page");
			return false;
		}
		if (streamIn.packetout(packet) != 1)
		{
			log.error("Error in first Ogg packet");
			return false;
		}
		if (vi.synthesis_headerin(vc, packet) < 0)
		{
			log.error("Error in primary header: not Vorbis?");
			return false;
		}
		// save this header
		mainlen = packet.bytes;
		mainbuf = new byte[packet.bytes];
		System.arraycopy(packet.packet_base, packet.packet, mainbuf, 0, mainlen);

		// read in the rest of the headers
		packet = new Packet();
		i = 0;
		// Collects the comment (i == 0) and codebook (i == 1) headers, reading more input whenever
		// the sync state runs dry.
		while (i < 2)
		{
			while (i < 2)
			{			  
				res = syncIn.pageout(page);
				if (res == 0)
					break; // Need more data
				if (res == 1)
				{
					streamIn.pagein(page);
					while (i < 2)
					{
						res = streamIn.packetout(packet);
						if (res == 0)
							break;
						if (res < 0)
						{
							log.error("Secondary header corrupt.");
							return false;
						}
						// ... post process header ..
						vi.synthesis_headerin(vc, packet);
						if (i == 1)
						{
							codelen = packet.bytes;
							codebuf = new byte[packet.bytes];
							System.arraycopy(packet.packet_base, packet.packet, codebuf, 0, codelen);
						}						
						packet = new Packet();
						i++;
					}
				}
			}

			// no harm in not checking before adding more
			int read = readData();
			if (read == 0 && i < 2) {
				log.warn("EOF reached while reading Ogg headers");
				return false;
			}
		}
		// done reading headers.
		return true;
	}

   /**
	* Outputs header information to differnt streams
	*/
	private void outputHeaders(StreamState os)
	{
	    Packet header_main = new Packet();
		Packet header_comments = new Packet();
		Packet header_codebooks = new Packet();

		// populate all 3 streams with their respective headers.	
		header_main.bytes = mainlen;
		header_main.packet_base = mainbuf;
		header_main.packet = 0;
		// Only the identification header sets beginning-of-stream.
		header_main.b_o_s = 1;
		header_main.e_o_s = 0;		
		header_main.granulepos = 0L;
		
		header_codebooks.bytes = codelen;
		header_codebooks.packet_base = codebuf;
		header_codebooks.packet = 0;
		header_codebooks.b_o_s = 0;
		header_codebooks.e_o_s = 0;
		header_codebooks.granulepos = 0L;

		// The comment header is rebuilt from the parsed comments rather than copied from input.
		vc.header_out(header_comments);

		os.packetin(header_main);
		os.packetin(header_comments);
		os.packetin(header_codebooks);
	}
	
	/**
	 * called at the start and any time a new chunk is started
	 * re-initializes the out stream
	 * **/
	private void startNewChunk(OutputStream os, int serial) {
		streamOut = new StreamState();
	    streamOut.init(serial);   
		outputHeaders(streamOut);
		writeData(streamOut, os, true);
		// write the last two packets of the previous chunk
		// do this for non-zero chunks.
		if (packet1 != null && packet2 != null) {
			packetNum = 0;
			// packet1 should be re-written to the start of the file.
			packet1.b_o_s = 0;
			packet1.e_o_s = 0;
			packet1.granulepos = 0L;
			packet1.packetno = packetNum++;
			streamOut.packetin(packet1);
			// packet2 is the last data packet of the previous chunk.
			// its granulepos marks the start of this chunk.
			packet2.b_o_s = 0;
			packet2.e_o_s = 0;
			packet2.granulepos = granulePos;
			packet2.packetno = packetNum++;
			streamOut.packetin(packet2);
			writeData(streamOut, os, true);
		}
	}
	
	/**
	 * For now, this constructor will try to read the header from the ogg stream
	 * and, if it can't, logs an error and flags that there are no chunks
	 * (hasMoreChunks() returns false).
	 * @param in Ogg inputstream
	 * @param chunkSecs Length (in seconds) to attempt to cut output at.  
	 **/
	public OggChunker(InputStream in, int chunkSecs) {
		data = in;
		
		if (!readHeaders()) {
			log.error("Error reading input headers");
			lastChunk = true;
		}
		
		// calcualte the expected length of each output chunk now that we 
		// have reader the header.
		cutLength = chunkSecs * vi.rate;
		// set the first cut point explicity.
		nextCutPoint = cutLength;
	}
	
	public boolean hasMoreChunks() {
		return !lastChunk;
	}
	
   /**
	* This method parses the Ogg input stream, then creates and 
	* writes to the specified output stream an output string approximately 
	* equal to 'cutLength' granule units long (somethign close to seconds)
	* @param os the output stream for this chunk; it is closed when done
	* @return the length of the chunk in milliseconds, or -1 on an error closing the stream
	*/
	public long getNextChunk(OutputStream os)
	{
		// FIXME: dude, you are screwed if you want to cut before you get the first chunk.
		//        fix it.
		// write headers to different streams.  when cutting occurs, only flush the 
		// header/comment/codebook streams (flush exists in StreamState, not Stream!)
		startNewChunk(os, serial);
		
		Page page = new Page();
		Packet packet = new Packet();
		long granpos = 0L;
		long prevgranpos = 0L;
		long page_granpos = 0L;
		long current_granpos = granulePos;
		
		boolean endOfChunk = false;
		while (!endOfChunk)
		{
			// If no data has been read yet, the SyncState will be empty and this will echo
			// done, causing the outer loop to reload.
			while (!endOfChunk)
			{
				int result = syncIn.pageout(page);
				if (result == 0)					
					break; // Need more data
				if (result < 0)
				{ 
					log.error("error in input Ogg page");
					continue;
				}
				 
				granpos = page.granulepos();
				// Page granule relative to the last cut, used as an upper bound for rewritten
				// packet granules in later chunks.
				page_granpos = granpos - lastCutPoint;
				streamIn.pagein(page);
				// A page at or past the cut ends the chunk; its packets stay in streamIn and are
				// handled after the loop.
				if (granpos < nextCutPoint)
				{
					while (true)
					{
						result = streamIn.packetout(packet);
						if (result == 0) 
						{
							// save the granule position of the last page read, this will be used when finishing the chunk.
							prevgranpos = granpos;
							break;
						}
						if (result == -1)
						{
							log.warn("Ogg bitstream error, attempting to continue");
							continue;
						}
						// keep track of the number of samples read thus far.						
						long bs = getBlockSize(packet);
						current_granpos += bs;
						// only set the granule position if we've gone over a chunk already.
						if (lastCutPoint > 0) {
							// In chunks after the first, packet granules are renumbered from this
							// chunk's start and capped at the page's relative position.
							if (current_granpos > page_granpos)
								current_granpos = page_granpos;
							packet.granulepos = current_granpos;
						}							
						// Keeps the last two packets for replay at the start of the next chunk.
						packet2 = packet1;
						packet1 = copyPacket(packet);
						packet.packetno = packetNum++;
						streamOut.packetin(packet);
						writeData(streamOut, os, false);
					}
				} else 
				{
					endOfChunk = true;
				}
				if (page.eos() == 1)
				{
					endOfChunk = true;
					lastChunk = true;
				}
			}
			// don't need to read in the inner loop when endOfChunk already set.
			if (!endOfChunk) {
				// no harm in trying to read more when eof has not been reached
				// even if eof was reached in the last read, the worst that will
				// happen is we'll get a read of 0.
				if (readData() == 0) {
					endOfChunk = true;
					lastChunk = true;
				}
			}														
		}
		
		if (granpos < nextCutPoint) {
			// file ended or ogg eos flag set [somehow] before the expected cut point was reached.
			lastChunk = true;
			// If this is the first chunk, we haven't written anything yet.  Try anyway.
			writeData(streamOut, os, false);
		}
		
		if (lastChunk) {
			// FIXME: If this is the first chunk, we've overwritten the output file with an
			// empty file at the start of this method.  If someone sets chunksize to more 
			// than the input file, they get a 0 length file.
			int res;
			while ((res = streamIn.packetout(packet)) != 0) {
				if (res < 0)
					continue;
				current_granpos += getBlockSize(packet);
				if (lastCutPoint > 0) {
					if (current_granpos > page_granpos)
						current_granpos = page_granpos;
					packet.granulepos = current_granpos;
				}
				packet.packetno = packetNum++;
				streamOut.packetin(packet);
			}
			writeData(streamOut, os, false);
			try {
				os.flush();
				os.close();
			} catch (IOException e) {
				log.error("IO Error losing output stream", e);
				return -1;
			}
			long length = 0;
			// use the final granule position to calculate length [if possible]
			if (lastCutPoint > 0) {
				// how far into this chunk did we read? (in samples)
				length = Math.round (current_granpos * (1000.0d/(double)vi.rate));
			}
			else {
				 // how far into this file did we get? (in samples)
				 length = Math.round (granpos * (1000.0d/(double)vi.rate));
			}			
			return length;
		}
		
		// we may have broken out of the loop before the end of the file
		// so let's do one more cursory lookover for just a little more packets.
		int result;
		while ((result = streamIn.packetout(packet)) != 0) {
			long bs = getBlockSize(packet);
			prevgranpos += bs;
			if (lastCutPoint > 0) {
				current_granpos += bs;
				// FIXME: if current_granpos is > page_granpos, we need to find where we came out of bounds.
				if (current_granpos > page_granpos)
					current_granpos = page_granpos;
				packet.granulepos = current_granpos;
			}
			
			// Packets up to the cut go into this chunk; the first one past it ends the chunk with
			// an end-of-stream flag.
			if (prevgranpos <= nextCutPoint) {
				packet2 = packet1;
				packet1 = copyPacket(packet);
				packet.packetno = packetNum++;
				streamOut.packetin(packet);
				writeData(streamOut, os, false);
			} else {
				packet2 = copyPacket(packet);
				// reset the length on the last packet to write to the final length.
				packet.granulepos = cutLength;
				packet.e_o_s = 1;
				packet.packetno = packetNum++;
				streamOut.packetin(packet);
				break;
			}
		}
		// write one last time before closing
		writeData(streamOut, os, false);
		try {
			os.flush();
			os.close();
		} catch (IOException e) {
			log.error("IO Error losing output stream", e);
			return -1;
		}
				
		// set up for next round.
		lastCutPoint = nextCutPoint;
		// Samples read past the cut, carried as the starting granule of the next chunk, never
		// negative.
		granulePos = prevgranpos - lastCutPoint;
		if (granulePos < 0)
			granulePos = 0;
		nextCutPoint += cutLength;

		// reset the serial number, based for the next output chunk file
		// there's no particular way to do this, but we might as well not reuse the same one.
		serial = rand.nextInt();
	
		// compute the time [in millis] for the current chunk.
		// FIXME Math.round isn't right, but I don't know what is.
		// this chunk will always be cutLength long, so that's an easy one.
		return Math.round(cutLength * (1000.0d/(double)vi.rate));
	}		
	
	/**
	 * Main used for testing./
	 */
	public static void main(String[] args) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(args[0]);
		} catch (FileNotFoundException e ) {e.printStackTrace();}
		
		OggChunker chunker = new OggChunker (in, 25);
		int i = 1;
		while (chunker.hasMoreChunks()) {
			File f = new File ("x"+i+".ogg");
			if (f.exists())
				f.delete();
			try {
				f.createNewFile();
				out = new FileOutputStream (f);
			} catch (IOException e ) { e.printStackTrace(); }
			long length = chunker.getNextChunk(out);
			System.out.println ("Wrote chunk of "+length+" millis.");			
			i++;
		}
	}
	
}
