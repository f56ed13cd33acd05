package com.calvator.net.url;

import com.calvator.job.AbstractJob;
import com.calvator.xfer.Decoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploadJob extends AbstractJob {
	private static final int BUF_SIZE = 16*1024;
	private static final String BOUNDARY = "NetBotzBoundary072799060403";
	private static final byte[] LAST_LINE = ("--" + BOUNDARY + "--\r\n").getBytes();
	private static final byte[] END_OF_LINE = "\r\n".getBytes();

	private String _user;
	private String _password;
	private HttpHints _hints;
	private boolean _success;
	private Throwable _throwable;
	private HttpResult _httpResult;
	private String _httpResultString;
	private int _urlRC;
	private FileUploadCallback _callback;
	
	private Collection<UploadEntry> _entries;
	
	/**
	 * Create an upload job.
	 * 
	 * @param url target of upload
	 */
	public FileUploadJob(URL url) {
		this(url, null);
	}
	/**
	 * Create an upload job.
	 * 
	 * @param url target of upload
	 * @param callback if set {@link FileUploadCallback#processUploadItem(java.lang.Object)} will be called with
	 * anything returned by the server
	 */
	public FileUploadJob(URL url, FileUploadCallback callback) {
		super(false);
		_callback = callback;
		_hints = new HttpHints(url);
		_entries = new ArrayList<UploadEntry>();
		// no timeout by default
		_hints.setTimeout(0);
		setId(url.toString());
		setGroup("FileUploadJob"); //NLS
	}
	
	/**
	 * Set user for {@link HttpHints#getUser()}.
	 * 
	 * @param user new user
	 */
	public void setUser(String user) {
		_user = user;
	}
	
	/**
	 * Set password for {@link HttpHints#getPassword()}.
	 * 
	 * @param pw new password
	 */
	public void setPassword(String pw) {
		_password = pw;
	}

	/**Set timeout.
	 * 
	 * @param timeout new value
	 */
	public void setTimeout(int timeout) {
		_hints.setTimeout(timeout);
	}

	/**
	 * Once the job has executed this returns the result of the HTTP call.
	 * 
	 * @return HTTP result
	 */
	public HttpResult getHttpResult() {
		return _httpResult;
	}

	/**
	 * The web result in string format will be here.
	 * Set for a failed call, or a successful call without callback.
	 * @return result string
	 */
	public String getHttpResultString() {
		return _httpResultString;
	}
	
	/**
	 * The return code of the web call will be here.
	 * Only set when the HTTP call completed without an IO error.
	 * @return URL return code
	 */
	public int getURLReturnCode() {
		return _urlRC;
	}
		
	/**
	 * @return true if this upload was successfully sent.
	 */
	public boolean isSuccess() {
		return _success;
	}
	
	/**
	 * @return an Exception associated with this failed job
	 */
	public Throwable getThrowable() {
		return _throwable;
	}
	
	/**
	 * Add a file to this upload.
	 * 
	 * @param name name of item
	 * @param file file to upload
	 */
	public void add(String name, File file) {
		StringBuilder header = new StringBuilder();
		header.append("--" + BOUNDARY + "\r\n");
		header.append("Content-Disposition: form-data; name=\"");
		header.append(name);
		header.append("\"; filename=\"");
		header.append(file.getName());
		header.append("\"\r\n");
		//TODO: figure out content type
		header.append("Content-Type: application/octet-stream\r\n\r\n");
		_entries.add(new FileEntry(header, file));
	}
	
	/**
	 * Add a string to this upload.
	 * 
	 * @param name name of item
	 * @param value new value
	 */
	public void add(String name, String value) {
		add(name, value.getBytes());
	}
	
	/**
	 * Add an array of bytes to this upload.
	 * 
	 * @param name name of item
	 * @param value byte array
	 */
	public void add(String name, byte[] value) {
		StringBuilder header = new StringBuilder();
		header.append("--" + BOUNDARY + "\r\n");
		header.append("Content-Disposition: form-data; name=\"");
		header.append(name);
		header.append("\"\r\n\r\n");
		_entries.add(new UploadEntry(header, value.length, new ByteArrayInputStream(value)));
	}
	
	/**
	 * Add a stream to this upload.
	 * 
	 * @param name name of item
	 * @param fileName filename to associate with item
	 * @param length item length
	 * @param input item data
	 */
	public void add(String name, String fileName, long length, InputStream input) {
		StringBuilder header = new StringBuilder();
		header.append("--" + BOUNDARY + "\r\n");
		header.append("Content-Disposition: form-data; name=\"");
		header.append(name);
		header.append("\"; filename=\"");
		header.append(fileName);
		header.append("\"\r\n");
		header.append("Content-Type: application/octet-stream\r\n\r\n");
		_entries.add(new UploadEntry(header, length, input));
	}
	
	/**
	 * Add an item reference for {@link Http} download.
	 * 
	 * @param name name for item
	 * @param fileName filename
	 * @param length expected length of item
	 * @param hints item HTTP info
	 */
	public void add(String name, String fileName, long length, HttpHints hints) {
		StringBuilder header = new StringBuilder();
		header.append("--" + BOUNDARY + "\r\n");
		header.append("Content-Disposition: form-data; name=\"");
		header.append(name);
		header.append("\"; filename=\"");
		header.append(fileName);
		header.append("\"\r\n");
		header.append("Content-Type: application/octet-stream\r\n\r\n");
		_entries.add(new HttpEntry(header, length, hints));
	}

	@Override
	protected void doJob() {
		// A fresh request for each run, so its cached length and written count start at zero.
		_hints.setHttpRequest(new FileHttpRequest());
		
		// add the authorization
		_hints.setUser(_user);
		_hints.setPassword(_password);

		try {
			// send this data down to a remote server
			_httpResult = Http.execute(_hints);
			if (_httpResult.isSuccess()) {
				_success = true;
				if (_callback == null) {
					_httpResultString = _httpResult.getResultString();
				} else {
					Decoder decoder = new Decoder();
					ObjectInputStream input = decoder.createObjectInputStream(_httpResult.getInputStream());
					try {
						// The server reply is a sequence of decoded objects ended by a null
						// object, and each one goes to the callback.
						while (true) {
							Object eventObj = input.readObject();
							if (eventObj == null) {
								break;
							}
							_callback.processUploadItem(eventObj);
						}
					} catch (ClassNotFoundException e) {
						// A reply naming an unknown class is treated as fatal rather than as a
						// failed upload.
						throw new Error("Unable to find class", e); //NLS
					} finally {
						try {
							input.close();
						} catch (IOException e) {
							// don't care
						}
					}
				}
			} else {
				_httpResultString = _httpResult.getResultString();
				_throwable = _httpResult.getThrowable();
			}
			// Reached only when no IOException was thrown, so otherwise the return code stays 0.
			_urlRC = _httpResult.getURLReturnCode();
		} catch (IOException e) {
			// An error recorded during write, such as an entry read failure, takes precedence over
			// the exception that reached here.
			if (_throwable == null) {
				_throwable = e;
			}
		} finally {
			if (_httpResult != null) {
				_httpResult.close();
			}
		}
	}
	
	/**
	 * Item uploader.
	 */
	private class FileHttpRequest implements HttpRequest, Runnable {
		private int _length;
		private AtomicBoolean _done = new AtomicBoolean();
		private AtomicInteger _written = new AtomicInteger();

		@Override
		public String getContentType() {
			return "multipart/form-data; boundary=" + BOUNDARY;
		}

		@Override
		public int getContentLength() {
			// Zero means not yet computed, and the total is then cached. Each entry adds its
			// header, its data and a trailing CRLF, then the closing boundary line is added.
			// Example: a 60-byte header with 5 data bytes gives 60 + 2 + 5 = 67, plus the 33-byte
			// closing line, 100.
			if (_length == 0) {
				for (UploadEntry entry: _entries) {
					byte[] header = entry.getHeader();
					// The compound assignment narrows the long sum to int, so totals past
					// Integer.MAX_VALUE wrap.
					_length += header.length + END_OF_LINE.length + entry.getLength();
				}
				_length += LAST_LINE.length;
			}
			return _length;
		}
		
		@Override
		public void write(OutputStream out) throws IOException {
			// Starts the stall watchdog for this write; it ends after a 30-second window in which
			// no bytes are written.
			new Thread(this, "FileUploadJob timeout").start(); //NLS
			try {
				byte[] buf = new byte[BUF_SIZE];
				for (UploadEntry entry: _entries) {
					int read = 0;
					byte[] header = entry.getHeader();
					write(out, header, header.length);
					try {
						// Writes whatever the stream yields until -1; the declared length is not
						// checked, so it must equal the real byte count or Content-Length is
						// wrong.
						while (!isCancelled() && (read = entry.fill(buf)) != -1) {
							write(out, buf, read);
						}
					} catch (IOException e) {
						// an exception is probably from an input file stream
						_throwable = e;
						throw new IOException(e.getMessage());
					} finally {
						// Each entry's stream is read once and then closed, so the body can only
						// be written once per job.
						entry.close();
					}
					if (isCancelled()) {
						// After the output is closed on cancel, the next write throws; the catch
						// below swallows it because the job is cancelled.
						out.close();
					}
					write(out, END_OF_LINE, END_OF_LINE.length);
				}
				write(out, LAST_LINE, LAST_LINE.length);
			} catch (IOException e) {
				if (!isCancelled()) {
					throw e;
				}
			} finally {
				// need to notify thread that timeout detection is ended
				synchronized (this) {
					// Wakes the watchdog early; with no further bytes written, it sets _done and
					// exits after at most one more 30-second wait.
					notifyAll();
				}
			}
		}

		private void write(OutputStream out, byte[] buf, int len) throws IOException {
			out.write(buf, 0, len);
			// The progress total is _length, which stays 0 unless getContentLength ran first.
			setProgress(_written.addAndGet(len), _length);
			if (log.isDebugEnabled()) {
				log.debug("total to write: " + _length + " written: " + _written); //NLS
			}
		}

		/**
		 * Watches the write progress in the background; marks the request done
		 * once nothing has been written for 30 seconds.
		 */
		@Override
		public void run() {
			// Each pass takes the byte count before waiting; if it is unchanged after 30 seconds
			// or a notify, the write counts as stalled.
			while (!_done.get()) {
				int written = _written.get();
				synchronized (this) {
					try {
						wait(30*1000);
					} catch (InterruptedException e) {
						// don't care
					}
				}
				// check if we are done, or haven't gotten anywhere in timeout period
				if (!_done.get() && written == _written.get()) {
					// HTTP thread hasn't gotten anywhere in timeout period -- assume dead
					_done.set(true);
				}
			}
		}

	}

	/**
	 * Very simple header/length/input collection of data.
	 */
	private static class UploadEntry {
		private byte[] _header;
		private long _length;
		private InputStream _input;
		
		/**
		 * Create an entry of {@code length} bytes.
		 * {@link #createInputStream()} must be overridden to generate the item data.
		 * 
		 * @param header encoded header
		 * @param length expected length of item
		 */
		public UploadEntry(StringBuilder header, long length) {
			this(header, length, null);
		}
		
		/**
		 * Create an entry of {@code length} bytes.
		 * 
		 * @param header encoded header
		 * @param length expected data length
		 * @param input stream for item
		 */
		public UploadEntry(StringBuilder header, long length, InputStream input) {
			_header = header.toString().getBytes();
			_length = length;
			_input = input;
		}

		/**
		 * Header for item.
		 * 
		 * @return encoded header
		 */
		public byte[] getHeader() {
			return _header;
		}
		
		/**
		 * Expected length of item.
		 * 
		 * @return item length
		 */
		public long getLength() {
			return _length;
		}
		
		/**
		 * Creates an input stream for this item.
		 * Default implementation returns the input stream provided when the entry was constructed.
		 * 
		 * @return new item stream
		 * @throws IOException if file not found or other IO problem
		 */
		protected InputStream createInputStream() throws IOException {
			return _input;
		}
		
		/**
		 * Cleanly closes the entry.
		 */
		public void close() {
			try {
				// If the stream was never opened, this opens it first; for HttpEntry that issues
				// the request.
				getInputStream().close();
			} catch (IOException e) {
				// don't care
			}
		}

		/**
		 * Retrieves item stream, creates if not available.
		 * 
		 * @return item stream
		 * @throws IOException if file not found or other IO problem
		 */
		private InputStream getInputStream() throws IOException {
			if (_input == null) {
				_input = createInputStream();
			}
			return _input;
		}

		/**
		 * Fill method data array. Checks for socket timeouts, converting to {@link SocketReadTimeoutException}.
		 * @see java.io.InputStream#read(byte[])
		 */
		private int fill(byte[] buf) throws IOException {
			try {
				return getInputStream().read(buf);
			} catch (SocketTimeoutException ioe) {
				// Only timeouts whose message contains "Read timed" are converted; others are
				// rethrown unchanged.
				if (ioe.getMessage().indexOf("Read timed") >= 0) { // NLS
					throw new SocketReadTimeoutException(ioe.getMessage());
				} else {
					throw ioe;
				}
			}
		}
	}

	/**
	 * Item for uploading files.
	 */
	private static class FileEntry extends UploadEntry {
		private File _file;
		
		public FileEntry(StringBuilder header, File file) {
			// File length is taken when the entry is added; a file that changes size afterwards no
			// longer matches Content-Length.
			super(header, file.length());
			_file = file;
		}
		
		@Override
		protected InputStream createInputStream() throws IOException {
			// Opened lazily on first read, so only the entry being written holds a file open.
			return new BufferedInputStream(new FileInputStream(_file));
		}
	}
	
	/**
	 * Item for uploading HTTP references.
	 */
	private static class HttpEntry extends UploadEntry {
		private HttpHints _hints;
		
		public HttpEntry(StringBuilder header, long length, HttpHints hints) {
			super(header, length);
			_hints = hints;
		}

		@Override
		protected InputStream createInputStream() throws IOException {
			// The request is issued only when the entry is first read; a non-success result
			// becomes an IOException, which write records in _throwable.
			HttpResult result = Http.execute(_hints);
			if (result.isSuccess()) {
				return result.getInputStream();
			} else {
				throw new IOException(_hints.getURL() + " " + result.getURLReturnCodeString());
			}
		}
		
	}
}
