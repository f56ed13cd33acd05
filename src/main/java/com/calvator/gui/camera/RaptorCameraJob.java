/*
 * Streams JPEG frames from a server-push URL on a thread-pool thread and decodes them into the
 * image the panel displays. doJob loops until stopped. Each pass paints a connecting message, runs
 * doStream until the stream ends or fails, then shows a ten-second countdown before reconnecting.
 * doStream swaps the starting decoder for one built from the first frame and hands its image to
 * the panel on the Swing thread. Every frame is then decoded in place, and its raw bytes go to the
 * recorder while recording is on.
 */
package com.calvator.gui.camera;

import com.apc.isxc.jpeg.JpegDecoder;
import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpUtils;
import com.calvator.net.url.ServerPush;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.widgets.GuiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.SwingUtilities;

class RaptorCameraJob extends CameraJob implements ThreadJob {
	/**
	 * RECONNECT_WAIT is in seconds, since doRetry sleeps 1000 ms per step; TIMEOUT goes to
	 * ServerPush.
	 */
	private static final int RECONNECT_WAIT = 10, TIMEOUT = 40000;
	private ServerPush _push;
	private JpegDecoder _decoder;
	private CameraRecorder _recorder;
	private int _msgWidth, _msgHeight;
	
	public RaptorCameraJob(CameraPanel panel, Host host, NbCamera camera, URL url, Dimension size) {
		super(panel, host, camera);
		_push = new ServerPush(url, TIMEOUT);
		_decoder = new JpegDecoder(size.width, size.height);
		// Each job gets its own recorder.
		_recorder = new RecorderDialog();

		// Find the message height and width
		FontMetrics fm = panel.getFontMetrics(GuiUtils.FONT_BOLD);
		// The width fits the wider of the connect line and a retry line with the two-digit value
		// 99, so the countdown text fits.
		_msgWidth = Math.max(fm.stringWidth(NLS.getString("camera.connect")),
			fm.stringWidth(NLS.getString("camera.retry", new Integer(99))));
		// Two lines, each max ascent plus max descent, with one leading between them.
		_msgHeight = 2 * (fm.getMaxAscent() + fm.getMaxDescent()) + fm.getLeading();
	}
	
	public Image getImage() {
		if (_decoder != null) {
			return _decoder.getImage();
		}
		return null;
	}

	public synchronized void start() {
		ThreadPool.getInstance().scheduleJob(this, null, 1);
	}

	public void startRecording() {
		_recorder.start(GuiUtils.findParentFrame(getPanel()), getHost(), getCamera());
	}
	
	public synchronized void stopRecording() {
		_recorder.stop();
	}
	
	public void doJob() {
		while (! isDone()) {
			// The message is painted into the top-left corner of the current frame before each
			// connection attempt.
			Graphics2D g2 = _decoder.getImage().createGraphics();
			Image image = getMessageImage(NLS.getString("camera.connect"));
			g2.drawImage(image, 0, 0, null);
			g2.dispose();
			repaint();
			g2 = null;
			image = null;
			doStream();
			if (! isDone()) {
				// Reached when the stream ended or failed while the job was still running; a stop
				// skips both the warning and the retry.
				warn(NLS.getString("camera.warn.disconnect", _push.getURL()), null);
				doRetry();
			}
		}
	}
	
	public String getKey() {
		return "";
	}
	
	private BufferedImage getMessageImage(String msg) {
		BufferedImage image = new BufferedImage(_msgWidth, _msgHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2 = image.createGraphics();
		drawMessage(g2, true, 0);
		g2.dispose();
		return image;
	}
	
	private void drawMessage(Graphics2D g2, boolean connect, int retry) {
		double scale = 1;
		int width = _decoder.getImage().getWidth();
		// Only horizontal scaling is applied. With _msgWidth 200 and an image 160 wide, scale is
		// 0.8 and the height stays unscaled.
		if (_msgWidth > width) {
			scale = (double) width / (double) _msgWidth;
		}
		AffineTransform tr = g2.getTransform();
		g2.scale(scale, 1);
		g2.setColor(Color.BLACK);
		g2.fillRect(0, 0, _msgWidth, _msgHeight);
		g2.setColor(Color.WHITE);
		g2.setFont(GuiUtils.FONT_BOLD);
		if (connect) {
			g2.drawString(NLS.getString("camera.connect"), 0, _msgHeight / 2);
		}
		else {
			FontMetrics fm = g2.getFontMetrics(GuiUtils.FONT_BOLD);
			g2.drawString(NLS.getString("camera.disconnected"), 0, fm.getMaxAscent());
			g2.drawString(NLS.getString("camera.retry", new Integer(retry)), 0, 2 * fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading());
		}
		// The saved transform is restored so the caller's later drawing on this Graphics is not
		// scaled.
		g2.setTransform(tr);
	}
	
	private void doRetry() {
		// The popup is disabled for the countdown and enabled again afterwards.
		setShowPopup(false);
		// Create the reconnect message image
		BufferedImage msgImage = new BufferedImage(_msgWidth, _msgHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2Msg = msgImage.createGraphics();
		Graphics2D g2Cam = _decoder.getImage().createGraphics();
		int seconds = RECONNECT_WAIT;
		// Redraws and sleeps one second per step, checking isDone each time, so stop() ends the
		// countdown within about a second. An interrupt still counts as a step.
		while (! isDone() && seconds > 0) {
			String msg = NLS.getString("camera.retry", new Integer(seconds));
			drawMessage(g2Msg, false, seconds);
			g2Cam.drawImage(msgImage, 0, 0, null);
			repaint();
			if (seconds > 0) {
				try { Thread.sleep(1000); } catch (InterruptedException e) { /* intentionally empty block */ }
				seconds--;
			}
		}
		g2Cam.dispose();
		g2Msg.dispose();
		setShowPopup(true);
	}
	
	private boolean open() {
		if (! isDone()) {
			int rc = _push.open();
			// isDone is checked again after the blocking open, so a stop during connecting gives
			// no warning. A job already done returns true, and doStream's loop then exits at once.
			if (! isDone() && rc != HttpURLConnection.HTTP_OK) {
				warn(NLS.getString("camera.warn.cannotConnect", HttpUtils.getURLReturnCodeString(rc), new Integer(rc), _push.getURL()), null);
				return false;
			}
		}
		return true;
	}
	
	private void doStream() {
		boolean firstImage = true;
		if (open()) {
			try {
				byte[] part = null;
				int frames = 1;
				long start = System.currentTimeMillis();
				// A null part means the stream has ended.
				while (! isDone() && (part = _push.getPart()) != null) {
					// When the counter is a multiple of 120, prints the time since the last report
					// and 120 divided by it; 4 seconds gives 30 fps.
					if (isShowFPS() && frames % 120 == 0) {
						long stop = System.currentTimeMillis();
						double secs = (double)(stop - start) / 1000.0;
						System.err.println(
							"time = " + secs +
							", fps = " + (120.0 / secs) + 
							", size = " + _push.getPartLength() +
							", label = " + getCamera().getDisplayLabel());
						start = System.currentTimeMillis();
					}
					// The recorder gets the raw JPEG bytes before decoding.
					if (_recorder.isRecording()) {
						_recorder.save(part, _push.getPartOffset(), _push.getPartLength());
					}
					if (! isDone()) {
						if (firstImage) {
							firstImage = false;
							// Create a JPEG decoder of the correct size
							byte[] imageBuffer = new byte[_push.getPartLength()];
							System.arraycopy(part, _push.getPartOffset(), imageBuffer, 0, _push.getPartLength());
							_decoder = new JpegDecoder(imageBuffer);
							// Invoke the update later on the GUI event dispatch thread
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									getPanel().setImage(_decoder.getImage());
								}
							});
						}
						// Decode the JPEG
						_decoder.decode(part, _push.getPartOffset(), _push.getPartLength());
						repaint();
						frames++;
					}
				}
			}
			catch (IOException e) {
				// Errors after stop() are dropped without a warning.
				if (! isDone()) {
					warn(NLS.getString("camera.warn.disconnect", _push.getURL()), e);
				}
			}
			finally {
				// The connection is closed whether the stream ended, failed or was stopped.
				_push.close();
			}			
		}
	}
}
