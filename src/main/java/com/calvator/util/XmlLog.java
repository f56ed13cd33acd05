package com.calvator.util;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;

import javax.xml.parsers.SAXParser;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Utility class to transform a log4j XML log into HTML.
 * 
 */
public class XmlLog {

	private static final String CSS_DEBUG = "d"; //$NON-NLS-1$
	private static final String CSS_INFO = "i"; //$NON-NLS-1$
	private static final String CSS_WARN = "w"; //$NON-NLS-1$
	private static final String CSS_ERROR = "e"; //$NON-NLS-1$
	private static final String CSS_ENTRY = "r"; //$NON-NLS-1$
	private static final String CSS_LOGGER = "l"; //$NON-NLS-1$
	private static final String CSS_THROW1 = "t1"; //$NON-NLS-1$
	private static final String CSS_THROW2 = "t2"; //$NON-NLS-1$

	private String _file;
	private String _archive;
	private Reader _in;
	private Writer _out;
	private Level _level;
	private boolean _closeReader;

	/**
	 * Create an XML log converter.
	 * @param out the output stream.
	 * @param in the log file to convert.
	 * @param archive the "archive" query param used to get the URL.
	 * @param file the "file" query param used to get the URL.
	 */
	public XmlLog(Writer out, Reader in, String archive, String file) {
		_in = in;
		_out = out;
		_archive = archive;
		_file = file;
		_level = Level.DEBUG;
	}

	/**
	 * Create an XML log converter.
	 * @param out the output stream.
	 * @param in the log file to convert.
	 * @throws IOException if an I/O error occurs reading the log file.
	 */
	public XmlLog(Writer out, File in) throws IOException {
		this(out, new BufferedReader(new FileReader(in)), null,
			in.getName());
		// Marks the reader as opened here, so writeAsHtml closes it when done.
		_closeReader = true;
	}

	/**
	 * Set the logging level. If set, only events of this level or higher will
	 * be logged.
	 * @param level the logging level.  If <code>null</code>, {@link Level#DEBUG} is used.
	 */
	public void setLevel(String level) {
		_level = (level == null) ? Level.DEBUG : Level.toLevel(level);
	}

	/**
	 * Write the XML log as HTML.
	 * @throws IOException if an I/O error occurs.
	 */
	public void writeAsHtml() throws IOException {
		// The SAX failure is held until the reader is closed, then rethrown wrapped in an
		// IOException so callers see one exception type.
		Throwable ex = null;
		try {
			SAXParser parser = XmlUtils.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(new HtmlHandler());
			xmlReader.parse(new InputSource(new XmlLogReader(_in)));
		}
		catch(SAXException e) {
			ex = e;
		}
		finally {
			// Only the File constructor owns the reader; a caller-supplied Reader is left open.
			if(_closeReader)
				_in.close();
		}
		
		if(ex != null) {
			IOException ioEx = new IOException();
			ioEx.initCause(ex);
			throw ioEx;
		}
	}

	/**
	 * SAX callbacks for a log4j XML log. The flags track which element is open so character data
	 * can be routed to the message or throwable writer; _skipEvent suppresses all output from an
	 * event below the level threshold until its end tag.
	 */
	private class HtmlHandler extends XmlLogHandler {
		private String _logger;
		private boolean _inError;
		private boolean _inThrowable;
		private boolean _inMessage;
		private boolean _firstThrowableLine;
		private boolean _newThrowableLine;
		private boolean _skipEvent;

		public HtmlHandler() {}
		
		public void endDocument() throws SAXException {
			try {
				_out.write("\n</body></html>"); //$NON-NLS-1$
			}
			catch(IOException e) {
				throw new SAXException(e);
			}
		}
		
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attrs) throws SAXException {
			try {
				if("log4j:event".equals(qName)) //$NON-NLS-1$
					handleEvent(attrs);
				
				else if(!_skipEvent) {
					if("log4j:message".equals(qName)) //$NON-NLS-1$
						handleMessage(attrs);
					
					else if("log4j:throwable".equals(qName)) //$NON-NLS-1$
						handleThrowable(attrs);
					
					else if("log".equals(qName)) //$NON-NLS-1$
						handleLog(attrs);
				}
			}
			catch(IOException e) {
				throw new SAXException(e);
			}
		}
		
		/**
		 * Receive notification of character data inside an element.
		 * 
		 * @param ch the characters.
		 * @param start the start position in the character array.
		 * @param length the number of characters to use from the character
		 *        array.
		 * @throws SAXException if an I/O error occurs.
		 * @see org.xml.sax.ContentHandler#characters(char[],int,int)
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			try {
				if(!_skipEvent && (length > 0)) {
					if(_inThrowable)
						writeThrowable(ch, start, length);
					
					else if(_inMessage)
						writeMessage(ch, start, length);
				}
			}
			catch(IOException e) {
				throw new SAXException(e);
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
			try {
				if("log4j:event".equals(qName)) { //$NON-NLS-1$
					if(!_skipEvent)
						_out.write("</div>"); //$NON-NLS-1$
					else 
						_skipEvent = false;
				}
				else if(!_skipEvent) {
					if("log4j:message".equals(qName)) { //$NON-NLS-1$
						// The logger name is only kept for DEBUG, WARN and higher events; INFO
						// leaves it null so no logger line is shown.
						if(_logger != null)
							_out.write("\n<div class=\"" + CSS_LOGGER + "\">" + "(" + escapeAttr(_logger) + ")</div>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						// For WARN and higher the level span was left open in handleEvent, so the
						// message text takes the level colour; it is closed here.
						if(_inError)
							_out.write("</span>\n"); //$NON-NLS-1$
					}
					else if("log4j:throwable".equals(qName)) //$NON-NLS-1$
						_out.write("</div>\n"); //$NON-NLS-1$
				}
			}
			catch(IOException e) {
				throw new SAXException(e);
			}

			// These flags reset after every end tag, nested ones included, so text after an inner
			// element closes is never written as message or throwable text.
			_inError = false;
			_inMessage = false;
			_inThrowable = false;
		}

		private void handleEvent(Attributes attrs)
				throws IOException {
			// Level.toLevel falls back to DEBUG for a missing or unknown level, so such events are
			// shown only when the threshold is DEBUG.
			Level level = Level.toLevel(attrs.getValue("level")); //$NON-NLS-1$

			// Once set, the skip flag holds until the matching event end tag, so nested message
			// and throwable elements produce no output.
			if(!level.isGreaterOrEqual(_level)) {
				_skipEvent = true;
				return;
			}
			
			_inError = false;
			_logger = null;
			
			_out.write("\n");

			_out.write("<div class=\"" + CSS_ENTRY + "\">"); //$NON-NLS-1$ //$NON-NLS-2$

			if(Level.DEBUG == level) {
				_logger = attrs.getValue("logger"); //$NON-NLS-1$
				_out.write("<span class=\"" + CSS_DEBUG + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				writeDateTime(attrs);
				_out.write(" DBUG - ");						 //$NON-NLS-1$
			}
			else if(Level.INFO == level) {
				_out.write("<span class=\"" + CSS_INFO + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				writeDateTime(attrs);
				_out.write(" INFO - ");						 //$NON-NLS-1$
			}
			else {
				_inError = true;
				_logger = attrs.getValue("logger"); //$NON-NLS-1$

				if(Level.WARN == level)
					_out.write("<span class=\"" + CSS_WARN + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				else
					_out.write("<span class=\"" + CSS_ERROR + "\">"); //$NON-NLS-1$ //$NON-NLS-2$

				writeDateTime(attrs);
				_out.write(getLevelString(level));
			}
			
			// Only DEBUG and INFO close the span here; WARN and higher keep it open through the
			// message.
			if(!_inError)
				_out.write("</span>"); //$NON-NLS-1$
		}

		private void handleMessage(Attributes attrs)
			throws IOException
		{
			_inMessage = true;
		}

		private void handleThrowable(Attributes attrs)
			throws IOException {
			try {
				// A write failure here is swallowed, unlike other writes, so the throwable state
				// below is still set up.
				_out.write("<div class=\"" + CSS_THROW1 + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch(IOException e) {
				// empty
			}

			_inThrowable = true;
			_firstThrowableLine = true;
			_newThrowableLine = false;
		}

		private String getLevelString(Level level) {
			if(Level.WARN == level)
				return " WARN - "; //$NON-NLS-1$
			else if(Level.ERROR == level)
				return " ERRR - "; //$NON-NLS-1$
			else if(Level.FATAL == level)
				return " CRIT - "; //$NON-NLS-1$
			else
				return ' ' + level.toString() + " - "; //$NON-NLS-1$
		}

		private void writeDateTime(Attributes attrs) throws IOException {
			// Timestamp is milliseconds since the epoch; a missing or non-numeric attribute throws
			// NumberFormatException out of the parse.
			Date dt = new Date(Long.parseLong(attrs.getValue("timestamp"))); //$NON-NLS-1$
			// DATE_FORMAT and TIME_FORMAT are inherited from XmlLogHandler.
			_out.write(DATE_FORMAT.format(dt));
			_out.write(' ');
			_out.write(TIME_FORMAT.format(dt));
		}

		/**
		 * Writes the HTML head, the title and a form that reloads the page with the chosen level,
		 * keeping the file and archive values as hidden fields.
		 */
		private void handleLog(Attributes attrs)
			throws IOException {
			String title = attrs.getValue("title"); //$NON-NLS-1$

			_out.write("<html><head>\n");
			_out.write("  <title>" + escapeAttr(title) + "</title>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			_out.write("<style type=\"text/css\">\n" //$NON-NLS-1$
				+ "div:hover." + CSS_ENTRY + " { background: #acd; border: solid black 1px;}\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_LOGGER + " { font-style: italic; margin-left: 1em; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_THROW1 + " { margin-left: 2em; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_THROW2 + " { margin-left: -1em; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_DEBUG + " { color: green; font-family: Courier, monospaced; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_INFO + " { color: blue; font-family: Courier, monospaced; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_WARN + " { color: #CD853F; font-family: Courier, monospaced; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "." + CSS_ERROR + " { color: red; font-family: Courier, monospaced; }\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "</style>\n</head>\n<body>\n<h1>"); //$NON-NLS-1$
			_out.write(escapeAttr(title));
			_out.write("</h1>\n<div style=\"font-style: italic; font-weight: bold;\">"); //$NON-NLS-1$
			_out.write("Log created at "); //$NON-NLS-1$
			writeDateTime(attrs);
			_out.write("</div>\n<br/>\n"); //$NON-NLS-1$

			_out.write("<form action=\"Logs\" name=\"logform\">\n"); //$NON-NLS-1$
			_out.write(NLS.getString("xmlLog.priority")); //$NON-NLS-1$
			_out.write(" <select name=\"level\" onchange=\"logform.submit()\">\n"); //$NON-NLS-1$
			_out.write(getOptionString(Level.DEBUG));
			_out.write(getOptionString(Level.INFO));
			_out.write(getOptionString(Level.WARN));
			_out.write(getOptionString(Level.ERROR));
			_out.write(getOptionString(Level.FATAL));
			_out.write("</select>\n <input type=\"submit\" value=\""); //$NON-NLS-1$
			_out.write(NLS.getString("xmlLog.submit")); //$NON-NLS-1$
			_out.write("\"/>"); //$NON-NLS-1$
			_out.write("<input type=\"hidden\" name=\"file\" value=\""); //$NON-NLS-1$
			// The file name is escaped because it goes inside a double-quoted attribute value.
			_out.write(escapeAttr(_file));
			_out.write("\"/>\n"); //$NON-NLS-1$
			
			if(_archive != null) {
				_out.write("<input type=\"hidden\" name=\"archive\" value=\""); //$NON-NLS-1$
				_out.write(escapeAttr(_archive));
				_out.write("\"/>\n"); //$NON-NLS-1$
			}
			
			_out.write("</form>\n"); //$NON-NLS-1$
		}

		// Escapes a value for use inside a double-quoted HTML attribute.
		private String escapeAttr(String value) {
			if(value == null)
				return null;
			// Ampersand is replaced first so the entities added by later replacements are not
			// escaped twice.
			return value.replace("&", "&amp;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		private String getOptionString(Level level) {
			// Compared by identity; Level.toLevel returns the shared constants for the standard
			// levels, so the selected option matches the current threshold.
			return "<option " + ((level == _level) ? "selected " : "") + "value=\"" + level + "\">" + NLS.getString("xmlLog." + level.toString().toLowerCase()) + "</option>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		private void writeMessage(char[] ch, int start, int length)
			throws IOException {
			// Only angle brackets are escaped; other characters, ampersand included, are written
			// as is.
			for(int i = start; i < start + length; ++i)
				if(ch[i] == '<')
					_out.write("&lt;"); //$NON-NLS-1$
				else if(ch[i] == '>')
					_out.write("&gt;"); //$NON-NLS-1$
				else
					_out.write(ch[i]);
		}
		
		/**
		 * Throwable text can arrive over several characters calls. Only the text of the first call
		 * is wrapped in the outdented span; a line break is emitted lazily at the start of the
		 * next call after a newline.
		 */
		private void writeThrowable(char[] ch, int start, int length)
			throws IOException {
			
			// First line
			if(_firstThrowableLine)
				_out.write("<span class=\"" + CSS_THROW2 + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				
			// Second and subsequent lines
			else if(_newThrowableLine) {
				_out.write("<br/>"); //$NON-NLS-1$
				_newThrowableLine = false;
			}
			
			// All cases
			for(int i = start; i < start + length; ++i) {
				switch(ch[i]) {
					case '\n':
						_newThrowableLine = true;
						_out.write('\n');
						break;
						
					// Carriage returns are dropped so CRLF stack traces give a single line break.
					case '\r':
						break;

					case '<':
						_out.write("&lt;"); //$NON-NLS-1$
						break;
						
					case '>':
						_out.write("&gt;"); //$NON-NLS-1$
						break; 
					
					default:
						_out.write(ch[i]); 
				}
			}
			
			if(_firstThrowableLine) {
				_out.write("</span>"); //$NON-NLS-1$
				_firstThrowableLine = false;
			}
		}
	}
}
