/*
 * Records microphone audio, encodes it with Speex and streams it to the host as the body of an
 * HTTP request. start prepares the encoder and opens the capture line, then schedules doJob on the
 * shared thread pool. doJob first makes a plain request to the base path, then makes the streaming
 * request whose body AudioHttpRequest.write produces by reading, encoding and writing packets
 * until stop sets stop_capture. The tgt field also serves as the recording flag: it is set to null
 * when capture ends, so isRecording turns false.
 */
package com.calvator.gui.audio;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpRequest;
import com.calvator.net.url.HttpResult;
import com.calvator.threadsched.CancellableJob;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.OggSpeexStreamWriter;

import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.xiph.speex.SpeexEncoder;
import org.xiph.speex.spi.SpeexEncoding;

public class AudioOutStreamer
implements ThreadJob {

	private CancellableJob _job;
	private volatile boolean  stop_capture = false;
	private AudioFormat fmt;
	private AudioInputStream in;
	private TargetDataLine tgt;
	private Host host;
	private String mic;
	
	private SpeexEncoder encoder = null;
	private String proxyHost;
	
	private void startCapture() 
	throws IOException, LineUnavailableException {
		// Signed 16-bit PCM, 16000 Hz, one channel, 2-byte frames, little-endian (the last
		// argument false means not big-endian).
		fmt = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 
				16000.0f,
				16,
				1,
				2,
				16000.0f,
				false);
		DataLine.Info dli = new DataLine.Info(TargetDataLine.class, fmt);
		tgt = (TargetDataLine) AudioSystem.getLine(dli);
		// The line is opened with an 8192-byte buffer but not started, so no samples are taken
		// until write begins the request body.
		tgt.open(fmt, 8192);
		_job = new CancellableJob(this);
		ThreadPool.getInstance().scheduleJob(_job);
	}
	
	
	/**
	 * Returns null on success, or the localized message of whatever failed while opening the
	 * encoder or the line.
	 */
	public synchronized String start(Host host, String mic) {
		String errMsg = null;
		try {
			this.host = host;
			this.mic = mic;
			// Reset here, not when capture begins, so a stop from an earlier run doesn't end this
			// capture at once while a stop during this run's authentication is kept.
			stop_capture = false;
			encoder = new SpeexEncoder();
			// Mode 1 is Speex wideband at 16000 Hz with one channel; these values must agree with
			// the OggSpeexStreamWriter arguments in write.
			encoder.init(1, SpeexEncoding.SPEEX_Q8.getQuality(), 16000, 1);
			encoder.getEncoder().setDtx(true);
			startCapture();
		}
		catch (IOException iox) {
			errMsg = iox.getLocalizedMessage();
		} 
		// AudioSystem.getLine throws IllegalArgumentException when no microphone line exists at all
		catch (LineUnavailableException | IllegalArgumentException lux) {
			errMsg = lux.getLocalizedMessage();
		}
		return errMsg;
	}
	
	public synchronized void stop() {
		stop_capture = true;
		if (_job != null) {
			_job.cancel(true);
			_job = null;
		}
	}
	
	public void doJob() {
		try {
			doAuthentication();
			// The path is built from mic, so a mic of "front" gives "/audiooutspx/front.spx".
			HttpHints hints = new HttpHints(host.createURL("/audiooutspx" + "/" + mic + ".spx"));
			hints.setHttpRequest(new AudioHttpRequest());
			Http.execute(hints);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (tgt != null) {
				tgt.stop();
				tgt.close();
				tgt = null;
			}
		}
		
	}
	
	private class AudioHttpRequest implements HttpRequest {

		public String getContentType() {
			return "application/octet-stream";
		}

		public int getContentLength() {
			return -1;
		}

		public void write(OutputStream out) throws IOException {
			
			try {
				OggSpeexStreamWriter writer = 
					new OggSpeexStreamWriter(1, 16000, 1, 1, false);
				writer.open(out);
			
				// Each sample takes 2 bytes, so a 320-sample encoder frame needs a 640-byte read
				// buffer.
				int pcmPacketSize = 2 * encoder.getFrameSize();
				writer.writeHeader("Encoded with AudioOutTest");
			
				byte[] buf = new byte[pcmPacketSize];
				byte[] ebuf = new byte[8192];

				tgt.start();
				while (!stop_capture) {
					int cnt = tgt.read(buf, 0, buf.length);
					if (cnt > 0) {
						encoder.processData(buf, 0, cnt);
						// A packet is written and flushed only when the encoder has produced
						// bytes.
						int ecnt = encoder.getProcessedData(ebuf, 0);
						if (ecnt > 0) {
							writer.writePacket(ebuf, 0, ecnt);
							out.flush();
						}
					}
				}
			} 
			finally {
				// Closing the line and the output ends the request body; doJob's finally then
				// finds tgt already null.
				if (tgt != null) {
					tgt.stop();
					tgt.close();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
				tgt = null;
			}
		}
	}

	/**
	 * Makes a plain request to the base path and always closes the result; an IOException here
	 * ends doJob before any streaming starts.
	 */
	private boolean doAuthentication() throws IOException {
		HttpHints hints = new HttpHints(host.createURL("/audiooutspx"));

		HttpResult result = Http.execute(hints);
		
		try {
            return result.isSuccess();
		}
		finally {
			result.close();
		}
	}
	
	public synchronized boolean isRecording() {
		return tgt != null;
	}
	
	public String getKey() {
		return "";
	}
	
}
