package com.calvator.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A log4j XML log file in <code>Reader</code> form.  This class handles the fact that a
 * log4j XML log does not necessarily have a valid footer.
 * 
 */
public class XmlLogReader extends FilterReader {

	/**
	 * log4j's XML layout writes events with no closing tag, so this footer is fed after the real
	 * end of input to make the document well formed.
	 */
	private char[] _footer;
	private int _footerIndex;
	
	public XmlLogReader(Reader in) {
		super(in);
		
		String footer = "</log>\n"; //$NON-NLS-1$
		_footer = new char[footer.length()];
		footer.getChars(0, footer.length(), _footer, 0);
	}
	
	public int read() throws IOException {
		int rc = super.read();
		if(rc != -1)
			return rc;
		
		if(_footerIndex < _footer.length)
			return _footer[_footerIndex++];
		
		return -1;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		int rc = in.read(cbuf, off, len);
		if(rc != -1)
			return rc;
		
		if(_footerIndex < _footer.length) {
			// Limits the copy to what is left of the footer; for example, with 7 footer characters
			// and 3 already served, a request of 100 returns 4.
			if(_footerIndex + len > _footer.length)
				len = _footer.length - _footerIndex;
			
			System.arraycopy(_footer, _footerIndex, cbuf, off, len);
			_footerIndex += len;
			
			return len;
		}
		
		return -1;
	}

	/**
	 * Mark and reset are not supported because the footer position cannot be rewound.
	 */
	public boolean markSupported() {
		return false;
	}
}
