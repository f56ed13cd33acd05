/*
 * Downloads an image or other binary page from a host and keeps the raw bytes and a fetch time.
 * Unless this is turned off, it also builds an ImageIcon from them. run() chooses between a direct
 * HTTP request and the bot-service transport, and isSuccess() judges the outcome by whichever
 * product was asked for.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.util.Pair;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.ImageIcon;

public class ImageRequester extends Requester {
    private ImageIcon _icon;
    private String _page;
    private boolean _createImage;
    private byte[] _data;
    private long _time;

    public ImageRequester(Host host, String page) {
        this(host, page, true);
    }

    public ImageRequester(Host host, String page, boolean createImage) {
        super(host);
        _page = page;
        _createImage = createImage;
    }

    /**
     * For subclasses that supply the page later through setPage(); until then the page is null.
     */
    protected ImageRequester(Host host) {
        super(host);
        _createImage = true;
    }

    public void setCreateImage(boolean v) {
        _createImage = v;
    }
    
    public void run() {
        // For a server not set to run direct, a post-only host goes only through the bot service.
        // Other hosts try the direct request first and fall back to the bot service if it fails.
        // Every remaining case uses only the direct request.
        if (isServer() && !isRunDirect()) {
            if (getHost().isPostOnly()) {
                runBotService();
            } else {
                runDirect();
                if (!isSuccess())
                    runBotService();
            }
        } else {
            runDirect();
        }
    }

    private void runDirect() {
        HttpResult result = null;
        try {
            result = doRequest(_page);

            if (result != null && result.isSuccess()) {
                _data = result.getResult();
                // The time stamp is the local clock when the bytes arrived, whereas the
                // bot-service path takes its time from the transport.
                _time = System.currentTimeMillis();

                // Allow image to come in, even if interrupted.
                if (Thread.currentThread().isInterrupted()) {
                    // Hmmm, be silent.
                } else {
                    int contentLength = result.getContentLength();
                    // A content length of -1 means none was declared. A declared length that
                    // differs from the bytes read is logged and no icon is built, though the bytes
                    // and time stay set, so isSuccess() fails when an icon was wanted.
                    if ((contentLength != -1) && (contentLength != _data.length)) {
                        LOG.warn(NLS.getString("requester.image.badLength", _page, new Integer(result.getContentLength()), new Integer(_data.length)));
                    } else {
                        if (_createImage) {
                            Toolkit tk = Toolkit.getDefaultToolkit();
                            Image image = tk.createImage(_data, 0, _data.length);
                            _icon = new ImageIcon(image, _page);
                            // A width of -1 means the toolkit could not decode the bytes, so the
                            // icon is dropped and the request counts as failed.
                            if (_icon.getIconWidth() == -1) {
                                _icon = null;
                                LOG.warn(NLS.getString("requester.image.bad", _page));
                            }
                        }
                    }
                }
            }

        }
        catch (IOException ioe) {
            LOG.warn(NLS.getString("requester.image.ioException", result != null ? result.getURL() : _page), ioe);
        } finally {
            if (result != null) result.close();
        }
    }

    private void runBotService() {
        Pair<byte[],Long> imageData = getBotServiceRequestTransport().getBotImage(this, _page);
        if (imageData != null) {
            _data = imageData.first;
            _time = imageData.second.longValue();
            if (_data != null && _createImage) {
                Toolkit tk = Toolkit.getDefaultToolkit();
                Image image = tk.createImage(_data, 0, _data.length);
                _icon = new ImageIcon(image, _page);
                if (_icon.getIconWidth() == -1) {
                    _icon = null;
                    LOG.warn(NLS.getString("requester.image.bad", _page));
                }
            }
        }
    }

    /**
     * With icon creation on, success needs a decoded icon; with it off, any bytes count.
     */
    public boolean isSuccess() {
        if (_createImage)
            return _icon != null;
        return _data != null;
    }

    public long getTimeStamp() {
        return _time;
    }
    
    public ImageIcon getImageIcon() { return _icon; }
    public byte[] getData() { return _data; }
    
    public String getPage() { return _page; }
    protected void setPage(String page) { _page = page; }
}
