/*
 * Decodes an Ogg Vorbis stream and plays it through a Java Sound output line, reporting errors,
 * progress and completion to an optional listener on the Swing event thread. A start overload
 * stores the input in _bitStream and either queues the object on the thread pool or calls doJob
 * directly; doJob then runs play. play pulls data through read, decodes headers and audio packets,
 * and converts samples into _convbuffer before writing them to _outputLine. stop only sets the
 * volatile _isDone flag, which the decode loops poll, and cleanup closes the line and stream once
 * play ends.
 */
package com.calvator.widgets;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.calvator.nls.NLS;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventListener;
import java.util.EventObject;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PlayAudio implements ThreadJob {
  private final static int BUFSIZE = 2048;

  public interface Listener extends EventListener {
    public void playAudioEvent(Event ev);
  }

  /**
   * The constructor used fixes the type: no extra argument means COMPLETE, an int means PROGRESS,
   * and a key means ERROR with the text looked up through NLS.
   */
  public static class Event extends EventObject {
    public static final int ERROR = 0;
    public static final int PROGRESS = 1;
    public static final int COMPLETE = 2;

    private int _type;
    /**
     * The count is cumulative for the run: each write adds its per-channel sample count, so two
     * writes of 1024 report 1024 and then 2048.
     */
    private int _progress; // Progress is indicated by a sample count.
    private String _error;
    private Throwable _exception;

    private Event(Object src) {
      super(src);
      _type = COMPLETE;
    }

    private Event(Object src, int progress) {
      super(src);
      _type = PROGRESS;
      _progress = progress;
    }

    private Event(Object src, String key) {
      this(src, key, null);
    }

    private Event(Object src, String key, Throwable exception) {
      super(src);
      _type = ERROR;
      _error = NLS.getString(key);
      _exception = exception;
    }

    public int getType() {
      return _type;
    }

    public int getProgress() {
      return _progress;
    }

    public String getError() {
      return _error;
    }

    public Throwable getException() {
      return _exception;
    }
  };

  private SourceDataLine _outputLine;
  private byte[] _convbuffer;
  private InputStream _bitStream;

  private Listener _listener;
  private volatile boolean _isDone;


  public PlayAudio(Listener listener) {
    _listener = listener;
    // Two bytes per 16-bit sample.
    _convbuffer = new byte[BUFSIZE * 2];
  }


  /**
   * On the Swing event thread the job is queued so decoding does not block the UI; from any other
   * thread play runs on the caller, which returns only after playback ends.
   */
  public void start(InputStream input) {
    _bitStream = input;
    _isDone = false;
    
    if(SwingUtilities.isEventDispatchThread()) {
      ThreadPool.getInstance().scheduleJob(this);
    } else {
      doJob();
    }
  }

  public void start(byte [] input) {
    _bitStream = new ByteArrayInputStream(input);
    _isDone = false;
    ThreadPool.getInstance().scheduleJob(this);
  }

  /**
   * A missing file is only printed; no job is queued and the listener gets no event.
   */
  public void start(File inFile) {
    try {
      _bitStream = new FileInputStream(inFile);
      _isDone = false;
      ThreadPool.getInstance().scheduleJob(this);
    } catch(FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void stop() {
    _isDone = true;
  }

  /**
   * Every instance reports the same empty key to the pool.
   */
  public String getKey() {
    return "";
  }

  /**
   * If play throws, the line and stream are still released, but the listener receives no event.
   */
  public void doJob() {
    try {
      play();
    } catch(Exception e) {
      cleanup();
      e.printStackTrace();
    }
  }


  /**
   * Nulling both fields lets a later start open a fresh line and stream; an IOException on close
   * is ignored.
   */
  private void cleanup() {
    if(_outputLine != null && _outputLine.isOpen()) {
      _outputLine.stop();
      _outputLine.close();
    }

    try {
      if(_bitStream != null) _bitStream.close();
    } catch(IOException e) { }

    _outputLine = null;
    _bitStream = null;
  }


  private void play() {
    SyncState oggClass = new SyncState();
    StreamState is = new StreamState();
    Page page = new Page();
    Packet packet = new Packet();
    DspState dsp = new DspState();
    Block block = new Block(dsp);
    Comment comment = new Comment();
    Info   info = new Info();

    int ret;
    int i;
    int convsize = 0;

    int numRead = 0, numSamples = 0;

    // Each pass decodes one logical stream, starting at its first page; after that stream ends the
    // per-stream state is cleared and the next pass looks for another first page.
    browsers: while(!_isDone) {

      boolean eos = false;
      read(oggClass);

      if(oggClass.pageout(page) != 1) {
        // numRead holds the last read count from the previous pass and is 0 on the first pass, so
        // in that case this ends with cleanup and the completion event rather than the error.
        if(numRead >= BUFSIZE) {
          notifyListener(new Event(this, "audio.error.notAnOgg"));
          return;
        }
        break;
      }

      // The stream state is bound to the serial number of the page just found, so only pages of
      // that logical stream are accepted.
      is.init(page.serialno());
      is.reset();

      if(is.pagein(page) < 0) {
        notifyListener(new Event(this, "audio.error.firstPage"));
        return;
      }

      if(is.packetout(packet) != 1) {
        notifyListener(new Event(this, "audio.error.badHeader"));
        break;
      }

      if(info.synthesis_headerin(comment, packet) < 0) {
        notifyListener(new Event(this, "audio.error.noVorbis"));
        return;
      }

      // i counts the comment and setup headers still needed after the identification header; when
      // no whole page is buffered, more data is read and the loop tries again.
      i=0;
      while(i < 2) {
        while(i < 2) {
          ret = oggClass.pageout(page);
          if(ret == 0) break;
          if(ret == 1) {
            is.pagein(page);
            while(i < 2) {
              ret = is.packetout(packet);

              if(ret == 0) break;
              if(ret == -1) {
                System.err.println("Corrupt secondary header.  Exiting.");
                break browsers;
              }
              info.synthesis_headerin(comment, packet);
              i++;
            }
          }
        }
        if(read(oggClass) <= 0 && i < 2) {
          System.err.println("End of file before finding all Vorbis headers!");
          return;
        }
      }

      // Keeping convsize frames per write bounds the output to channels * convsize * 2 bytes, at
      // most 4096, the size of _convbuffer; stereo gives 1024 frames, or 4096 bytes.
      convsize = BUFSIZE / info.channels;

      dsp.synthesis_init(info);
      block.init(dsp);

      double[][][] _pcm = new double[1][][];
      float[][][]  _pcmf = new float[1][][];
      int[] _index = new int[info.channels];

      // like the other failures, a missing output line is told to the listener, which stops
      if(!startOutputLine(info.rate, info.channels)) {
        notifyListener(new Event(this, "audio.warn.unableToOpenLine"));
        return;
      }

      while(!eos && !_isDone) {
        while(!eos) {
          int result = oggClass.pageout(page);
          if(result == 0) break;
          if(result == -1) { }
          else {
            is.pagein(page);
            while(true && !_isDone) {
              result = is.packetout(packet);
              if(result == 0) break;
              // continue goes back to the loop test, which now fails, so stopping leaves the
              // packet loop.
              if(_isDone) continue;
              if(result == -1) { }
              else {
                int samples;

                if(block.synthesis(packet) == 0) {
                  dsp.synthesis_blockin(block);
                }

                int bout;
                // synthesis_pcmout points _pcmf[0] at one float array per channel and _index at
                // each channel's start offset; synthesis_read(bout) uses up those samples, so the
                // loop runs until the decoder has none left.
                while(((samples = dsp.synthesis_pcmout(_pcmf, _index)) > 0) && !_isDone) {
                  double[][] pcm = _pcm[0];
                  float [][] pcmf = _pcmf[0];
                  boolean clipflag = false;
                  bout = (samples < convsize ? samples : convsize);

                  // Samples are interleaved: channel i starts at byte i*2 and steps 2*channels, so
                  // in stereo channel 1's sample j sits at byte 2 + 4j.
                  for(i = 0; i < info.channels; i++) {
                    int ptr = i * 2;
                    int mono = _index[i];
                    for(int j = 0; j < bout; j++) {
                      // Scaling maps 1.0 to 32767; for example 0.5 gives 16383, stored as bytes
                      // 0xFF then 0x3F, and 1.2 gives 39320, which is clamped.
                      int val = (int)(pcmf[i][mono + j] * 32767.);

                      if(val > 32767) {
                        val = 32767;
                        clipflag = true;
                      }
                      if(val < -32768) {
                        val = -32768;
                        clipflag = true;
                      }

                      if(val < 0) val |= 0x8000;

                      // The low byte goes first, matching the little-endian signed 16-bit format
                      // set in startOutputLine.
                      _convbuffer[ptr] = (byte)val;
                      _convbuffer[ptr + 1] = (byte)(val >>> 8);

                      ptr += 2 * (info.channels);
                    }
                  }

                  if(!_isDone) {
                    // write blocks until the line takes the data, so playback paces the decoding.
                    _outputLine.write(_convbuffer, 0, 2 * info.channels * bout);
                    dsp.synthesis_read(bout);
                    numSamples += bout;

                    notifyListener(new Event(this, numSamples));
                  }
                }
              }
            }
            // An end-of-stream page ends this stream's loops even if more data follows in the
            // input.
            if(page.eos() != 0) eos = true;
          }
        }
        if(!eos && !_isDone) {
          numRead = read(oggClass);
          // After -1 the next pass finds no page and finishes through cleanup and the completion
          // event.
          if(numRead == -1) {
            break;
          }
          if(numRead == 0) {
            eos = true;
          }
        }
      }

      // Stream, block, DSP and info state are cleared before the next pass starts over with a new
      // first page.
      is.clear();
      block.clear();
      dsp.clear();
      info.clear();
    }

    oggClass.clear();

    cleanup();
    notifyListener(new Event(this));
  }

  private boolean startOutputLine(int rate, int channels) {
    try {
      // The format is signed, 16-bit and little-endian to match the bytes built in play.
      AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, AudioSystem.NOT_SPECIFIED);

      if(AudioSystem.isLineSupported(info)) {
        try {
          _outputLine = (SourceDataLine)AudioSystem.getLine(info);
        } catch(IllegalStateException e) {
          // the line is already in use; this is recoverable
          warn(NLS.getString("audio.warn.lineAlreadyOpen"), e);
        }
      }

      // _outputLine stays null when the format is not supported or getLine fails, and the caller
      // then reports that no line could be opened.
      if(_outputLine == null) {
        return false;
      }

      _outputLine.open(format);
      _outputLine.start();
      return true;
    } catch(LineUnavailableException e) {
      warn(NLS.getString("audio.warn.unableToOpenLine"), e);
      return false;
    }
  }

  private int read(SyncState oggClass) {
    try {
      // buffer reserves BUFSIZE bytes inside the sync state's own array and returns where they
      // start, so the stream reads straight into it.
      int offset = oggClass.buffer(BUFSIZE);
      
      int num = _bitStream.read(oggClass.data, offset, BUFSIZE);

      // Only a positive count is recorded, and the count is returned as is, so -1 means either the
      // end of the stream or an IOException that was already reported.
      if(num > 0) oggClass.wrote(num);
      return num;
    } catch(IOException e) {
      notifyListener(new Event(this, "audio.error.ioException", e));
      return -1;
    }
  }

  private void notifyListener(final Event ev) {
    if(_listener != null) {
      // Listeners therefore always run on the event thread, and events from a worker thread are
      // queued in the order they were sent.
      if(SwingUtilities.isEventDispatchThread()) {
        _listener.playAudioEvent(ev);
      } else {
        Runnable r = new Runnable() {
          public void run() {
            _listener.playAudioEvent(ev);
          }
        };
        
        SwingUtilities.invokeLater(r);
      }
    }
  }

  private void outputInfo(Info info, Comment comment) {
    byte[][] ptr = comment.user_comments;
    for(int i = 0; i < ptr.length; i++) {
      if(ptr[i]==null) break;
      // The last byte of each comment string is left out of what is printed.
      System.err.println("Comment: " + new String(ptr[i], 0, ptr[i].length - 1));
    }
    System.err.println("Bitstream is " + info.channels + " channel, "
                       + info.rate + "Hz");
    System.err.println("Encoded by: "
                 + new String(comment.vendor, 0, comment.vendor.length - 1)
                 + "\n");
  }

  /**
   * Logged at warning level under this class's log4j logger.
   */
  private void warn(String msg, Throwable exception) {
    Logger.getLogger(getClass()).warn(msg, exception);
  }
}
