package com.calvator.movie;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.calvator.nls.NLS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Decodes one Ogg Vorbis clip and writes 16-bit little-endian PCM to a source data line, opening
 * the line itself only if none was passed in.
 */
public class AudioDataPlayer {
	// size of read buffer
	private static final int BUFSIZE = 8192;
	private byte[] _rawAudioData;
	private boolean _initialized;
	// information of the frame
	private AudioData _audioData;
	private SourceDataLine _outputLine;
	private int _convsize;
	private byte[] _convbuffer;
	private InputStream _bitStream;
	private PlayAudioListener _listener;
	// set to stop playback
	private volatile boolean _isDone;

	// local audio clip information
	private SyncState _syncState;
	private StreamState _streamState;
	private Page _page;
	private Packet _packet;
	private DspState _dspState;
	private Block _block;
	private Comment _comment;
	private Info _info;
	private int _numRead;
	private int _i;
	private int _prevW;

	public AudioDataPlayer(AudioData audioData, SourceDataLine outputLine, PlayAudioListener listener) {
		_audioData = audioData;
		_outputLine = outputLine;
		_listener = listener;
		_isDone = false;
		_numRead = 0;
		_convsize = 0;
		_prevW = 0;
		_bitStream = null;
		_convbuffer = null;
		// sometimes the audio will come with the initial data, in that case
		// keep it for initialization
		if (_audioData.getData() != null) {
			setRawData(_audioData.getData());
		}
	}

	/**
	 * Clean up the important pointers so that they won't be used again
	 */
	public void cleanUp() {
		try {
			if (_bitStream != null) {
				_bitStream.close();
			}
		} catch (IOException ioe) {
			// do nothing
		}
		_rawAudioData = null;
		_initialized = false;
		_bitStream = null;
		_syncState = null;
		_streamState = null;
		_page = null;
		_packet = null;
		_dspState = null;
		_block = null;
		_comment = null;
		_info = null;
	}

	/**
	 * Get the output line that the DataPlayer writes to
	 * 
	 * @return the output line
	 */
	public SourceDataLine getOutputLine() {
		return _outputLine;
	}

	/**
	 * Keep track of the raw data for initialization.
	 * 
	 * @param rawAudioData
	 */
	public void setRawData(byte[] rawAudioData) {
		_rawAudioData = rawAudioData;
	}

	/**
	 * @return true if the stream is ready to be played
	 */
	public synchronized boolean isInitialized() {
		return _initialized;
	}

	/**
	 * Initialize the stream to be read
	 * 
	 * @return true if there were no problem in initialization, false otherwise
	 */
	public boolean initialize() {
		_initialized = initialize(_rawAudioData);
		if (!_initialized) {
			cleanUp();
		}
		return _initialized;
	}

	/**
	 * Initialize the stream for playback
	 * 
	 * @param data
	 * @return true if the stream could be initialized successfully, false
	 *         otherwise
	 */
	protected synchronized boolean initialize(byte[] data) {
		// Setup runs once per stream; after cleanUp the null bit stream lets it run again. The
		// data read is the clip's current data, not the argument.
		if (_bitStream == null) {
			_convbuffer = new byte[BUFSIZE];

			// Now we can begin.

			_bitStream = new ByteArrayInputStream(_audioData.getData());

			_syncState = new SyncState();

			_streamState = new StreamState();
			_page = new Page();
			_packet = new Packet();

			_dspState = new DspState();
			_block = new Block(_dspState);

			_comment = new Comment();
			_info = new Info();

			// Decode setup

			read(_syncState);

			// grab some data at the head of the stream. We know the stream has
			// enough header data to init the decoder.

			// look for beginning of a page
			if (_syncState.pageout(_page) != 1) {
				// have we simply not found the first page yet? If so, abort
				if (_numRead < BUFSIZE) {
					// Under a full buffer with no page means too little data so far; this fails
					// quietly with no error event.
					return false;
				}
				notifyListener(new AudioEvent(this, "audio.error.notAnOgg"));
				return false;
			}

			// init the packet-handling
			_streamState.init(_page.serialno());
			_streamState.reset();

			if (_streamState.pagein(_page) < 0) {
				notifyListener(new AudioEvent(this, "audio.error.firstPage"));
				return false;
			}

			if (_streamState.packetout(_packet) != 1) {
				notifyListener(new AudioEvent(this, "audio.error.badHeader"));
				return false;
			}

			if (_info.synthesis_headerin(_comment, _packet) < 0) {
				notifyListener(new AudioEvent(this, "audio.error.noVorbis"));
				return false;
			}

			_i = 0;

			// Vorbis needs two more header packets after the first; pages are read until both are
			// found or the data ends.
			while ((_i < 2)) {
				while (_i < 2) {
					int rc = _syncState.pageout(_page);
					if (rc == 0) {
						break; // Need more data
					}
					// Don't complain about missing or corrupt data yet. We'll
					// catch it at the packet output phase

					if (rc == 1) {
						_streamState.pagein(_page); // we can ignore any errors
						// here, as they'll also
						// become apparent later on
						while ((_i < 2)) {
							rc = _streamState.packetout(_packet);
							if (rc == 0) {
								break;
							}
							if (rc == -1) {
								System.err.println("Corrupt secondary header.  Exiting.");
								return false;
							}
							_info.synthesis_headerin(_comment, _packet);
							_i++;
						}
					}
				}
				// no harm in not checking before adding more
				if (read(_syncState) <= 0) {
					if (_i < 2) {
						System.err.println("End of file before finding all Vorbis headers!");
						return false;
					}
					break;
				}
			}

			// Samples per channel that fit the buffer, e.g. 8192 bytes with 2 channels gives 4096.
			_convsize = BUFSIZE / _info.channels;

			_dspState.synthesis_init(_info); // central decode state
			_block.init(_dspState); // local state for most of the decode

			if (_outputLine == null) {
				if (!startOutputLine(_info.rate, _info.channels)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Play a given section of the data file with a moving cursor for progress
	 * feedback
	 * 
	 * @param time
	 */
	public void play(long time) {
		if (_bitStream == null && !_initialized && _audioData.getData() != null) {
			if (!initialize(_audioData.getData())) {
				cleanUp();
				return;
			}
		}

		int count = 0;
		long totalPackets = 0;
		long threshold = 0;
		if (time != 0) {
			totalPackets = 0;
			// Start offset in seconds times sample rate gives the sample count to skip, e.g. 2500
			// ms past the clip start at 44100 Hz skips 110250 samples.
			double offset = (double) (time - _audioData.getTime()) / (double) 1000;
			threshold = (long) (offset * _info.rate);
		}

		while (!_isDone) {
			boolean eos = false;
			// we read one page at a time
			if (count != 0) {
				read(_syncState);
				if (_syncState.pageout(_page) != 1) {
					// have we simply not found the first page yet? If so, abort
					if (_numRead < BUFSIZE) {
						break;
					}
					notifyListener(new AudioEvent(this, "audio.error.notAnOgg"));
					break;
				}
			}
			count++;
			double[][][] _pcm = new double[1][][];
			float[][][] _pcmf = new float[1][][];
			int[] _index = new int[_info.channels];
			while (!eos && !_isDone) {
				while (!eos) {
					int rc = _syncState.pageout(_page);
					if (rc == 0) {
						break; // Need more data
					}
					// Don't complain about missing or corrupt data yet. We'll
					// catch it at the packet output phase

					if (rc == 1) {
						_streamState.pagein(_page); // we can ignore any errors
						// here, as they'll also
						// become apparent later on
						while (!_isDone) {
							rc = _streamState.packetout(_packet);
							if (rc == 0) {
								break;
							}
							// Packets are counted toward the threshold before decoding, so packets
							// before the requested time are dropped undecoded.
							totalPackets += this.getBlockSize(_packet);
							if (time != 0 && totalPackets < threshold) {
								continue;
							}
							if (rc == -1) {
								// skip a corrupt packet
							} else {
								// we have a packet.  Decode it
								if (!_isDone) {
									if (_block.synthesis(_packet) == 0) { // test
										_dspState.synthesis_blockin(_block);
									}
									// **pcm is a multichannel float vector.  In stereo, for
									// example, pcm[0] is left, and pcm[1] is right.  samples is
									// the size of each channel.  Convert the float values
									// (-1.<=range<=1.) to whatever PCM format and write it
									// out
									int samples;
									while (!_isDone && (samples = _dspState.synthesis_pcmout(_pcmf, _index)) > 0) {
										double[][] pcm = _pcm[0];
										float[][] pcmf = _pcmf[0];
										boolean clipflag = false;
										// Output per pass is limited to the conversion buffer
										// capacity.
										int bout = (samples < _convsize ? samples : _convsize);

										/*
										 *  convert floats to 16 bit signed ints (host order) and interleave
										 */
										for (_i = 0; _i < _info.channels; _i++) {
											int ptr = _i * 2;
											int mono = _index[_i];
											for (int j = 0; j < bout; j++) {
												int val = (int) (pcmf[_i][mono + j] * 32767.);
												// might as well guard against clipping
												if (val > 32767) {
													val = 32767;
													clipflag = true;
												}
												if (val < -32768) {
													val = -32768;
													clipflag = true;
												}
												if (val < 0) {
													// Sets the sign bit for negative samples before
													// splitting into low and high bytes.
													val |= 0x8000;
												}

												_convbuffer[ptr] = (byte) (val);
												_convbuffer[ptr + 1] = (byte) (val >>> 8);

												// Samples are interleaved: each channel writes every
												// channels-th 16-bit slot.
												ptr += 2 * (_info.channels);
											}
										}

										// final check to make sure we aren't in the process of closing the
										// stream
										if (!_isDone) {
											_outputLine.write(_convbuffer, 0, 2 * _info.channels * bout);

											// tell the libvorbis we got the bits
											// and
											// wanted subset of the block back
											_dspState.synthesis_read(bout);
										}
									}
								}

							}
						}
						if (_page.eos() != 0) {
							eos = true;
						}
					}
				}
				if (!eos) {
					if (_isDone) {
						break;
					}
					_numRead = read(_syncState);
					if (_numRead == -1) {
						break;
					}
					// if there is no more data the _numRead will be zero
					if (_numRead == 0) {
						eos = true;
					}
				}
			}
			// Decoder state is cleared after each pass of the outer loop, in this order, with info
			// last.
			_streamState.clear();
			_block.clear();
			_dspState.clear();
			_info.clear(); // must always be called last
		}

		// After playback the decoder is released and a completion event is sent, whether stopped
		// or finished.
		_syncState.clear();

		//clean up after trying to play the file
		cleanUp();
		//notifies the listener that playback is done
		notifyListener(new AudioEvent(this));
	}

	public void stop() {
		_isDone = true;
	}

	// Open an audio IO stream.
	private boolean startOutputLine(int rate, int channels) {
		try {

			AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format, AudioSystem.NOT_SPECIFIED);
			if (AudioSystem.isLineSupported(info)) {
				try {
					// we have a line that is available
					this._outputLine = (SourceDataLine) AudioSystem.getLine(info);
				} catch (IllegalStateException e) {
					// this is fine, sometimes we will try to open a line when one is already
					// open.  thats why we try and use the exising line.
					warn(NLS.getString("audio.warn.lineAlreadyOpen"), e);
				}
			}
			if (this._outputLine == null) {
				//we aren't able to create a line
				return false;
			}
			_outputLine.open(format);
			_outputLine.start();
		} catch (LineUnavailableException ex) {
			warn(NLS.getString("audio.warn.unableToOpenLine"), ex);
			return false;
		}
		return true;
	}

	/**
	 * Returns bytes read, 0 or below at end of data, or -1 after reporting an IO error.
	 */
	private int read(SyncState syncState) {
		try {
			int offset = syncState.buffer(BUFSIZE);
			int n = _bitStream.read(syncState.data, offset, BUFSIZE);
			if (n > 0) {
				syncState.wrote(n);
			}
			return n;
		} catch (IOException ioe) {
			notifyListener(new AudioEvent(this, "audio.error.ioException", ioe));
			return -1;
		}
	}

	/**
	 * Listener calls always run on the Swing event thread.
	 */
	private void notifyListener(final AudioEvent ev) {
		if (_listener != null) {
			if (SwingUtilities.isEventDispatchThread()) {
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
		// print out some basic information about the stream
		byte[][] ptr = comment.user_comments;
		for (int i = 0; i < ptr.length; i++) {
			if (ptr[i] == null) {
				break;
			}
			System.err.println("Comment: " + new String(ptr[i], 0, ptr[i].length - 1));
		}

		System.err.println("Bitstream is " + info.channels + " channel, " + info.rate + "Hz");
		System.err.println("Encoded by: " + new String(comment.vendor, 0, comment.vendor.length - 1));
		System.err.println();
	}

	private void warn(String msg, Throwable exception) {
		Logger.getLogger(this.getClass()).warn(msg, exception);
	}

	/**
	 * Sample advance for a packet is a quarter of the sum of its block size and the previous one,
	 * e.g. blocks 256 and 2048 give 576.
	 */
	private long getBlockSize(Packet op) {
		int t = _info.blocksize(op);
		long ret = (t + _prevW) / 4;
		_prevW = t;
		return ret;
	}
}
