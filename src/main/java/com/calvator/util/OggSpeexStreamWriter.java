package com.calvator.util;

import java.io.IOException;
import java.io.OutputStream;

import org.xiph.speex.AudioFileWriter;
import org.xiph.speex.OggCrc;

/**
 * Writes Speex packets as an Ogg stream to an open output stream, one Ogg page per packet,
 * so that each packet can be sent as soon as it is encoded (live audio). The headers are
 * the same as those of the library's file writer.
 */
public class OggSpeexStreamWriter {
    private OutputStream _out;
    private final int _mode;
    private final int _sampleRate;
    private final int _channels;
    private final int _nframes;
    private final boolean _vbr;
    /**
     * A new random serial number per writer; every page of this stream carries it so readers can
     * tell this logical stream apart.
     */
    private final int _serialNumber = new java.util.Random().nextInt();
    private int _pageCount;
    private long _granulepos;

    /**
     * @param mode the Speex mode: 0 narrowband, 1 wideband, 2 ultra-wideband.
     * @param sampleRate samples per second.
     * @param channels number of channels.
     * @param nframes Speex frames per packet.
     * @param vbr whether the encoder uses a variable bit rate.
     */
    public OggSpeexStreamWriter(int mode, int sampleRate, int channels, int nframes, boolean vbr) {
        _mode = mode;
        _sampleRate = sampleRate;
        _channels = channels;
        _nframes = nframes;
        _vbr = vbr;
    }

    /**
     * Must be called before writeHeader or writePacket, which write straight to this stream.
     */
    public void open(OutputStream out) {
        _out = out;
    }

    /**
     * Writes the Speex header page and the comment page.
     */
    public void writeHeader(String comment) throws IOException {
        // Header type 2 marks the beginning of the stream. The single lacing value is the 80-byte
        // Speex header packet.
        writePage(2, 0, new byte[] {80},
                  AudioFileWriter.buildSpeexHeader(_sampleRate, _mode, _channels, _vbr, _nframes));
        // The comment packet is the text plus two 4-byte length fields, hence length + 8. One
        // lacing value holds at most 254, so the comment must stay under 247 characters.
        writePage(0, 0, new byte[] {(byte) (comment.length() + 8)},
                  AudioFileWriter.buildSpeexComment(comment));
    }

    /**
     * Writes one encoded packet as its own page.
     */
    public void writePacket(byte[] data, int offset, int len) throws IOException {
        // An empty packet writes no page and leaves the granule position and page count unchanged.
        if (len <= 0) {
            return;
        }
        // The granule position advances by the samples in this packet, at 160, 320 or 640 per
        // frame by mode. For example, wideband with 2 frames adds 640, so the third packet ends at
        // 1920.
        _granulepos += _nframes * (_mode == 2 ? 640 : (_mode == 1 ? 320 : 160));
        byte[] packet = new byte[len];
        System.arraycopy(data, offset, packet, 0, len);
        // One lacing value per packet, so len must be below 255.
        writePage(0, _granulepos, new byte[] {(byte) len}, packet);
    }

    private void writePage(int headerType, long granulepos, byte[] segments, byte[] data)
        throws IOException {
        // Page sequence numbers start at 0 and rise by one per page written.
        byte[] header = AudioFileWriter.buildOggPageHeader(headerType, granulepos,
            _serialNumber, _pageCount++, segments.length, segments);
        // The checksum covers the header, with its checksum field still zero, and then the body.
        // It is stored at offset 22 only after both are summed.
        int chksum = OggCrc.checksum(0, header, 0, header.length);
        chksum = OggCrc.checksum(chksum, data, 0, data.length);
        AudioFileWriter.writeInt(header, 22, chksum);
        _out.write(header);
        _out.write(data);
    }
}
