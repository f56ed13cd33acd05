package com.calvator.net.url;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a server push stream, a <code>multipart/x-mixed-replace</code> response in which
 * the server sends one part after another over the same connection, such as the JPEG
 * frames of a live camera. Open the stream, then call {@link #getPart()} for each part; the
 * part's bytes are those of the returned buffer from {@link #getPartOffset()} for
 * {@link #getPartLength()} bytes, until the next call.
 */
public class ServerPush
{
    private URL _url;
    private int _timeout;
    private HttpResult _result;
    private InputStream _in;
    private String _delimiter;
    /** Set when the delimiter line of the next part has already been read. */
    private boolean _atDelimiter;
    /**
     * Reused for every part and grown when a part is larger, so the array returned by getPart is
     * overwritten by the next call.
     */
    private byte[] _buf = new byte[64 * 1024];
    private int _length;

    /**
     * @param url the stream's URL.
     * @param timeout the read timeout in msec.
     */
    public ServerPush(URL url, int timeout)
    {
        _url = url;
        _timeout = timeout;
    }

    public URL getURL()
    {
        return _url;
    }

    /**
     * Requests the stream.
     * @return the return code of the request (see {@link HttpResult#getURLReturnCode()});
     *         the stream can be read only if it is 200.
     */
    public int open()
    {
        HttpHints hints = new HttpHints(_url);
        hints.setTimeout(_timeout);
        _result = Http.execute(hints);
        int rc = _result.getURLReturnCode();
        String type = _result.getHeader("Content-Type");
        int index = (type != null) ? type.indexOf("boundary=") : -1;
        // On failure _in stays null, so readLine returns null and getPart returns null.
        if (!_result.isSuccess() || index == -1)
        {
            // Not a push stream: getPart() finds no part.
            close();
            return rc;
        }
        // For example, the header "multipart/x-mixed-replace; boundary="frame"; x=y" gives
        // boundary frame and delimiter "--frame".
        String boundary = type.substring(index + "boundary=".length()).trim();
        if (boundary.indexOf(';') != -1)
            boundary = boundary.substring(0, boundary.indexOf(';')).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
            boundary = boundary.substring(1, boundary.length() - 1);
        _delimiter = boundary.startsWith("--") ? boundary : "--" + boundary;
        _atDelimiter = false;
        _in = new BufferedInputStream(_result.getInputStream());
        return rc;
    }

    /**
     * Reads the next part.
     * @return the buffer holding the part, or null at the end of the stream.
     * @throws IOException if reading fails or times out.
     */
    public byte[] getPart() throws IOException
    {
        String line;
        // Skips lines up to the delimiter line; the closing delimiter, e.g. "--frame--", ends the
        // stream.
        if (!_atDelimiter)
        {
            do
            {
                line = readLine();
                if (line == null || line.equals(_delimiter + "--"))
                    return null;
            }
            while (!line.equals(_delimiter));
        }
        _atDelimiter = false;

        int length = -1;
        // The part's headers end at the first empty line. Only Content-Length is used; a value
        // that is not a number throws NumberFormatException.
        while ((line = readLine()) != null && line.length() > 0)
        {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
                length = Integer.parseInt(line.substring(colon + 1).trim());
        }
        // The stream ended inside the headers.
        if (line == null)
            return null;

        // The line end and delimiter after a part of known length stay unread; the delimiter scan
        // skips them on the next call.
        if (length >= 0)
        {
            if (_buf.length < length)
                _buf = new byte[length];
            int read = 0;
            while (read < length)
            {
                int n = _in.read(_buf, read, length - read);
                if (n == -1)
                    return null;
                read += n;
            }
            _length = length;
        }
        else
        {
            // Without a length, the part ends where the next delimiter line starts.
            byte[] end = ("\r\n" + _delimiter).getBytes("ISO-8859-1");
            _length = 0;
            while (!endsWith(end))
            {
                int b = _in.read();
                if (b == -1)
                    return null;
                if (_length == _buf.length)
                {
                    // Doubling, e.g. from 64 KiB to 128 KiB, keeps the bytes already read.
                    byte[] buf = new byte[_buf.length * 2];
                    System.arraycopy(_buf, 0, buf, 0, _length);
                    _buf = buf;
                }
                _buf[_length++] = (byte) b;
            }
            _length -= end.length;
            // The rest of the delimiter line: nothing, or "--" at the end of the stream
            line = readLine();
            // The closing "--" ends the stream: with _in null, later calls return null. The
            // response itself stays open until close().
            if (line == null || line.startsWith("--"))
                _in = null;
            else
                _atDelimiter = true;
        }
        return _buf;
    }

    /** Returns where the last part starts in the buffer: parts are read to its start. */
    public int getPartOffset()
    {
        return 0;
    }

    /** Returns the length of the last part. */
    public int getPartLength()
    {
        return _length;
    }

    /** Returns a copy of the last part. */
    public byte[] createByteArrayFromPart()
    {
        byte[] part = new byte[_length];
        System.arraycopy(_buf, 0, part, 0, _length);
        return part;
    }

    /** Closes the connection. */
    public void close()
    {
        if (_result != null)
        {
            _result.close();
            _result = null;
        }
        _in = null;
    }

    private boolean endsWith(byte[] end)
    {
        if (_length < end.length)
            return false;
        for (int i = 0; i < end.length; i++)
        {
            if (_buf[_length - end.length + i] != end[i])
                return false;
        }
        return true;
    }

    /** Reads a line of text without its line end, or null at the end of the stream. */
    private String readLine() throws IOException
    {
        if (_in == null)
            return null;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = _in.read()) != -1 && b != '\n')
            line.write(b);
        // A last line without '\n' is still returned; null comes only when no byte was left.
        if (b == -1 && line.size() == 0)
            return null;
        // ISO-8859-1 maps each byte to exactly one char, so no byte is lost or merged.
        String s = line.toString("ISO-8859-1");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
