package com.calvator.util;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.Info;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * This class will stitch <code>InputStream</code> chunks together to create
 * one Ogg file.  The first chunk must be an IS that is an Ogg Vorbis file.
 * All other chunks must contain Ogg Vorbis data
 * The one exception is that all Ogg data must start with an Ogg packet.  
 *
 *
 * Note:  This class is not thread safe
 */
public class OggStitcher
{
   /**
    * Bytes requested from the input stream per read; each read is copied whole into the SyncState
    * buffer.
    */
   public static int READCHUNK = 4096;

   private int prevW = 0;
   private int serial = 0;
   /**
    * Running granule position for the output stream, carried across chunks so timestamps keep
    * rising through every stitched chunk.
    */
   private long granulePos = 0;
   /**
    * Output packet sequence number, also carried across chunks; the three header packets are
    * inserted without one.
    */
   private long packetNum = 0;

   private Info vi = new Info();
   private StreamState streamOut = new StreamState();
   private OutputStream outFile;
   /**
    * Each audio packet is held back by one step so that done() can mark the final packet
    * end-of-stream before writing it.
    */
   private Packet lastPacket = null;

   private Logger log = Logger.getLogger(this.getClass());
   
   /**
    * Writes the headers and audio of the first chunk to the output.
    *
    * @param joined stream that receives the stitched Ogg data
    * @param firstChunk first Ogg Vorbis chunk; its headers are used for the output
    */
   public OggStitcher(OutputStream joined, InputStream firstChunk)
   {
      // The first chunk's headers become the output headers, so they must be read and written
      // before any audio packet.
      outFile = joined;
      StreamState streamIn = new StreamState();
      SyncState syncIn = new SyncState();
      processInitialHeaders(firstChunk, syncIn, streamIn);
      processPackets(firstChunk, syncIn, streamIn);
   }

   /**
    * This is will add an inbound InputStream chunk to the final output.
    * 
    * @param chunk containing Ogg Vorbis data
    * @return false if the chunk headers could not be read
    */
   public boolean addChunk(InputStream chunk)
   {
      StreamState streamIn = new StreamState();
      SyncState syncIn = new SyncState();
      // Header packets of later chunks are dropped; only their audio packets are copied to the
      // output.
      if (!burnChunkHeaders(chunk, syncIn, streamIn)) { return false; }
      if (!processPackets(chunk, syncIn, streamIn)) { return false; }
      return true;
   }

   /**
    * Marks the held-back packet as end-of-stream, flushes every remaining page and closes the
    * output. Must be called exactly once and only after at least one audio packet was stitched, or
    * lastPacket is null.
    */
   public boolean done()
   {
      //finish up and flush
      lastPacket.e_o_s = 1;
      streamOut.packetin(lastPacket);
      writeData(streamOut, outFile, true);
      try
      {
         outFile.flush();
         outFile.close();
      }
      catch (IOException ex1)
      {
         log.error("Error closing OutputStream", ex1);
         return false;
      }
      return true;
   }

   private int readData(InputStream data, SyncState syncIn)
   {
      byte[] input = new byte[READCHUNK];
      int read = 0;
      try
      {
         // A failed read leaves read at 0, so nothing is added to the sync buffer and the caller
         // sees the same result as end of input.
         read = data.read(input);
         if (read == -1) { return 0; }
      }
      catch (IOException ex)
      {
         log.error("Error reading from Ogg input", ex);
      }

      // buffer() returns the offset where the new bytes go, and wrote() makes them visible to
      // pageout.
      int bytes = syncIn.buffer(read);
      System.arraycopy(input, 0, syncIn.data, bytes, read);
      syncIn.wrote(read);
      return read;
   }   

   private boolean writeData(StreamState stream, OutputStream os, boolean flush)
   {
      Page page = new Page();
      if (flush)
      {
         // Flushing forces out partly filled pages; it is used for the header pages and for the
         // final page.
         while (stream.flush(page) == 1)
         {
            try
            {
               os.write(page.header_base, page.header, page.header_len);
               os.write(page.body_base, page.body, page.body_len);
            }
            catch (IOException ex)
            {
               log.error("Error writing to output stream", ex);
               return false;
            }
         }
      }
      else
      {
         // pageout only emits full pages, so audio packets may stay queued until later calls or
         // until done().
         while (stream.pageout(page) == 1)
         {
            try
            {
               os.write(page.header_base, page.header, page.header_len);
               os.write(page.body_base, page.body, page.body_len);
            }
            catch (IOException ex)
            {
               log.error("Error writing to output stream", ex);
               return false;
            }
         }
      }
      return true;
   }

   private long getBlockSize(Packet op)
   {
      // Vorbis granule advance is a quarter of the previous block size plus a quarter of the
      // current one. For example, blocks of 256 then 2048 give (2048 + 256) / 4 = 576 samples for
      // the second packet. The first packet after a fresh start uses prevW = 0.
      int t = vi.blocksize(op);
      long ret = (t + prevW) / 4;
      prevW = t;
      return ret;
   }

   private boolean processPackets(
      InputStream data,
      SyncState syncIn,
      StreamState streamIn)
   {
      Page page = new Page();
      Packet packet = new Packet();
      boolean eochunk = false;

      while (!eochunk)
      {
         // The inner loop drains every complete page already in the sync buffer; the outer loop
         // reads more input when none is left.
         while (!eochunk)
         {
            int result = syncIn.pageout(page);
            if (result == 0) { break; } // need more data
            if (result < 0)
            {
               // A negative result marks a gap in the input; the page is skipped and syncing
               // carries on.
               log.error("error in input Ogg page");
            }
            else
            {

               streamIn.pagein(page);
               while (true)
               {
                  result = streamIn.packetout(packet);
                  if (result == 0) { break; } // need more data
                  if (result == -1)
                  { // missing or corrupt data at this page position
                     log.warn("Ogg bitstream error, attempting to continue");
                  }
                  else
                  {
                     long bs = getBlockSize(packet);
                     // Incoming granule positions are ignored and rewritten so the output timeline
                     // runs on from the previous chunk.
                     granulePos += bs;
                     packet.granulepos = granulePos;
                     packet.packetno = packetNum++;
                     packet.e_o_s = 0;
                     byte[] copy = new byte[packet.bytes];
                     System.arraycopy(packet.packet_base, packet.packet, copy, 0, packet.bytes);
                     packet.packet_base = copy;
                     packet.packet = 0;
                  // The packet is queued only one step later, once the next one arrives, so the
                  // last packet is still free to be marked end-of-stream.
                  if (lastPacket == null)
                     {
                        lastPacket = packet;
                     }
                     else
                     {
                        streamOut.packetin(lastPacket);
                     }
                     lastPacket = packet;
                     packet = new Packet(); //fresh packet so the held one is kept
                     writeData(streamOut, outFile, false);

                  }
               }
            }
         }
         if (!eochunk)
         {
            // Reaching the end of input ends the chunk; remaining data that doesn't form a whole
            // page is dropped.
            if (readData(data, syncIn) == 0) { eochunk = true; }
         }
      }

      return true;
   }

   /**
    * Reads and drops the header packets of a later chunk. Returns false if they are corrupt, cut
    * short, or if the sample rate differs from the first chunk.
    */
   private boolean burnChunkHeaders(
      InputStream data,
      SyncState syncIn,
      StreamState streamIn)
   {
      Page page = new Page();
      Packet packet = new Packet();

      // A fresh Info is used so the output's settings held in vi are not overwritten by this
      // chunk.
      Info vinfo = new Info(); // struct that stores all the static vorbis bitstream settings
      Comment vc = new Comment(); // struct that stores all the bitstream user comments
      //for the next audio chunk we need to swallow all header chunks
      syncIn.init(); // Now we can read pages
      //this preloads data we only need headers from.
      readData(data, syncIn);

      // error case; not a vorbis headers
      if (syncIn.pageout(page) != 1)
      {
         log.error("Input not Ogg audio");
         return false;
      }
      // Get the serial number and set up the rest of decode.
      // serialno first; use it to set up a logical stream
      serial = page.serialno();
      streamIn.init(serial);

      // The vorbis header is in a single page.  OTHERWISE, we have an extra packet somewhere.
      if (streamIn.pagein(page) < 0)
      {
         // error; stream version mismatch perhaps
         log.error("Error in first Ogg page");
         return false;
      }

      if (streamIn.packetout(packet) != 1)
      {
         // no page? must not be vorbis
         log.error("Error in first Ogg packet");
         return false;
      }

      if (vinfo.synthesis_headerin(vc, packet) < 0)
      {
         // error case; not a vorbis header
         log.error("Error in primary header: not Vorbis?");
         return false;
      }

      // At this point, we're sure we're Vorbis.  We've set up the logical
      // (Ogg) bitstream decoder.  Skip the remaining header packets of this chunk

      int i = 0;
      // Counts header packets pulled after the identification packet, i counting up to 4, and
      // stops only once four are taken.
      while (i < 4)
      {
         while (i < 4)
         {
            int result = syncIn.pageout(page);
            if (result == 0) { break; } // Need more data
            // Don't complain about missing or corrupt data yet.  We'll
            // catch it at the packet output phase

            if (result == 1)
            {
               streamIn.pagein(page); // we can ignore any errors here
               // as they'll also become apparent
               // at packetout
               while (i < 4)
               {
                  result = streamIn.packetout(packet);
                  if (result == 0) { break; }
                  if (result < 0)
                  {
                     // Uh oh; data at some point was corrupted or missing!
                     // We can't tolerate that in a header.  Die.
                     log.error("Secondary header corrupt.");
                     return false;
                  }
                  // Only the first two are fed to the header parser; the rest are dropped
                  // unparsed.
                  if (i < 2) { vinfo.synthesis_headerin(vc, packet); }
                  ++i;
                  packet = new Packet(); //fresh packet for the next header
               }
            }
         }
         int read = readData(data, syncIn);

         if (read == 0 && i < 4)
         {
            log.warn("EOF reached while reading Ogg headers");
            return false;
         }
      }
      // A different sample rate would make the rewritten granule positions wrong, so the chunk is
      // refused.
      if(vinfo.rate != vi.rate)
      {
         log.error("Vorbis sample rate not same as first chunk");
         return false;
      }
      return true;
   }
   
   /**
    * Parses the three Vorbis headers of the first chunk into vi and writes them as the opening
    * pages of the output, using the first chunk's serial number.
    */
   private boolean processInitialHeaders(
      InputStream data,
      SyncState syncIn,
      StreamState streamIn)
   {
      Page page = new Page();
      Packet packet = new Packet();

      Comment vc = new Comment(); // struct that stores all the bitstream user comments
      syncIn.init(); // Now we can read pages
      vi.init();
      vc.init();
      readData(data, syncIn);

      // error case; not a vorbis headers
      if (syncIn.pageout(page) != 1)
      {
         log.error("Input not Ogg audio");
         return false;
      }
      // Get the serial number and set up the rest of decode.
      // serialno first; use it to set up a logical stream
      int serial = page.serialno();
      streamIn.init(serial);

      // The vorbis header is in a single page.  OTHERWISE, we have an extra packet somewhere.
      if (streamIn.pagein(page) < 0)
      {
         // error; stream version mismatch perhaps
         log.error("Error in first Ogg page");
         return false;
      }

      if (streamIn.packetout(packet) != 1)
      {
         // no page? must not be vorbis
         log.error("Error in first Ogg packet");
         return false;
      }

      if (vi.synthesis_headerin(vc, packet) < 0)
      {
         // error case; not a vorbis header
         log.error("Error in primary header: not Vorbis?");
         return false;
      }

      // The identification packet is copied out because later packetout calls may reuse the stream
      // buffers it points into.
      int mainlen = packet.bytes;
      byte[] mainbuf = new byte[packet.bytes];
      System.arraycopy(packet.packet_base, packet.packet, mainbuf, 0, mainlen);
      int codelen = 0;
      byte[] codebuf = null;
      // At this point, we're sure we're Vorbis.  We've set up the logical
      // (Ogg) bitstream decoder.  Get the comment and codebook headers and
      // set up the Vorbis decoder
      packet = new Packet();
      int i = 0;
      // Collects the comment header (i == 0) and the codebook header (i == 1).
      while (i < 2)
      {
         while (i < 2)
         {
            int result = syncIn.pageout(page);
            if (result == 0) { break; } // Need more data
            // Don't complain about missing or corrupt data yet.  We'll
            // catch it at the packet output phase

            if (result == 1)
            {
               streamIn.pagein(page); // we can ignore any errors here
               // as they'll also become apparent
               // at packetout
               while (i < 2)
               {
                  result = streamIn.packetout(packet);
                  
                  if (result == 0) { break; }
                  if (result < 0)
                  {
                     // Uh oh; data at some point was corrupted or missing!
                     // We can't tolerate that in a header.  Die.
                     log.error("Secondary header corrupt.");
                     return false;
                  }
                  vi.synthesis_headerin(vc, packet);
                  
                  // Only the codebook packet is copied; the comment header is rebuilt from vc
                  // below.
                  if(i==1)
                  {
                     codelen = packet.bytes;
                     codebuf = new byte[packet.bytes];
                     System.arraycopy(packet.packet_base, packet.packet, codebuf, 0, codelen);
                     
                  }
                  ++i;
                  packet = new Packet(); //fresh packet for the next header
               }
            }
         }
         int read = readData(data, syncIn);

         if (read == 0 && i < 2)
         {
            log.warn("EOF reached while reading Ogg headers");
            return false;
         }
      }
      streamOut.init(serial);
      
      Packet header_main = new Packet();
      Packet header_comments = new Packet();
      Packet header_codebooks = new Packet();

      header_main.bytes = mainlen;
      header_main.packet_base=mainbuf;
      header_main.packet=0;
      // The first output packet must carry beginning-of-stream.
      header_main.b_o_s=1;
      header_main.e_o_s=0;
      header_main.granulepos=0;

      header_codebooks.bytes = codelen;
      header_codebooks.packet_base = codebuf;
      header_codebooks.packet = 0;
      header_codebooks.b_o_s=0;
      header_codebooks.e_o_s=0;
      header_codebooks.granulepos=0;
      
      // the comment header is regenerated from the parsed comments
      vc.header_out(header_comments);
      
      streamOut.packetin(header_main);
      streamOut.packetin(header_comments);
      streamOut.packetin(header_codebooks);
      // Flushing here puts the headers on their own pages, before any audio page.
      writeData(streamOut, outFile, true);
      return true;
   }

   public static void main(String[] args)
   {
      try
      {
         // Arguments are the output file, then the first chunk, then any further chunks in order.
         FileOutputStream outfile = new FileOutputStream(args[0]);
         FileInputStream first = new FileInputStream(args[1]);
         OggStitcher s = new OggStitcher(outfile, first);
         for(int i=2; i<args.length;i++)
         {
            FileInputStream f = new FileInputStream(args[i]);
            s.addChunk(f);
         }
         s.done();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
