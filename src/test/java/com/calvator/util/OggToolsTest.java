package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Ogg tools as the alert clip export uses them: a clip cut into chunks by OggChunker and the
 * chunks joined again by OggStitcher's main. The clips are 3 s of 8 kHz mono Vorbis made with oggenc.
 */
class OggToolsTest {

    /** Returns each page's granule position, and -1 after the page that ends the stream. */
    private static List<Long> pages(File file) throws Exception {
        // The whole file goes into the SyncState in one buffer, so every page can be taken out in
        // one loop.
        byte[] data = Files.readAllBytes(file.toPath());
        SyncState sync = new SyncState();
        int at = sync.buffer(data.length);
        System.arraycopy(data, 0, sync.data, at, data.length);
        sync.wrote(data.length);
        List<Long> list = new ArrayList<Long>();
        Page page = new Page();
        while (sync.pageout(page) == 1) {
            list.add(page.granulepos());
            // The -1 marker follows the end-of-stream page, so the entry before it is the final
            // granule.
            if (page.eos() != 0)
                list.add(-1L);
        }
        return list;
    }

    /** Returns the packets after the three Vorbis headers, each as its bytes. */
    private static List<String> audio(byte[] data) throws Exception {
        SyncState sync = new SyncState();
        int at = sync.buffer(data.length);
        System.arraycopy(data, 0, sync.data, at, data.length);
        sync.wrote(data.length);
        // The stream is made from the first page's serial number only, so a single logical stream
        // is assumed.
        StreamState stream = null;
        List<String> list = new ArrayList<String>();
        Page page = new Page();
        Packet packet = new Packet();
        while (sync.pageout(page) == 1) {
            if (stream == null) {
                stream = new StreamState();
                stream.init(page.serialno());
            }
            stream.pagein(page);
            while (stream.packetout(packet) == 1)
                list.add(new String(packet.packet_base, packet.packet, packet.bytes, "ISO-8859-1"));
        }
        // Drops the three Vorbis header packets (identification, comment and setup).
        return list.subList(3, list.size());
    }

    private static InputStream clip(String name) {
        return OggToolsTest.class.getResourceAsStream(name);
    }

    @Test
    void clipCutIntoSecondsAndJoinedAgainKeepsItsLength(@TempDir File dir) throws Exception {
        // Cuts the clip into chunks of 1 s.
        OggChunker chunker = new OggChunker(clip("clip.ogg"), 1);
        List<String> args = new ArrayList<String>();
        args.add(new File(dir, "joined.ogg").getPath());
        long total = 0;
        while (chunker.hasMoreChunks()) {
            File chunk = new File(dir, "x" + args.size() + ".ogg");
            // getNextChunk returns milliseconds: three 1 s chunks of the 3 s clip add up to 3000.
            total += chunker.getNextChunk(new FileOutputStream(chunk));
            args.add(chunk.getPath());
        }
        assertEquals(3000, total);
        // The first argument is the output file, so four entries means at least three chunks.
        assertTrue(args.size() >= 4, args.toString());

        OggStitcher.main(args.toArray(new String[0]));
        List<Long> joined = pages(new File(args.get(0)));
        // granules run on through the chunks, up to nearly the 24000 samples of the clip
        for (int i = 1; i < joined.size() - 1; i++)
            assertTrue(joined.get(i) >= joined.get(i - 1), joined.toString());
        assertEquals(-1L, joined.get(joined.size() - 1));
        long end = joined.get(joined.size() - 2);
        // 3 s at 8 kHz is 24000 samples.
        assertTrue(end > 22000 && end <= 24000, joined.toString());
    }

    @Test
    void lastPagePastTheCutIsKept(@TempDir File dir) throws Exception {
        // the clip's one audio page ends past the first 1 s cut
        OggChunker chunker = new OggChunker(clip("short.ogg"), 1);
        List<String> args = new ArrayList<String>();
        args.add(new File(dir, "joined.ogg").getPath());
        while (chunker.hasMoreChunks()) {
            File chunk = new File(dir, "x" + args.size() + ".ogg");
            chunker.getNextChunk(new FileOutputStream(chunk));
            args.add(chunk.getPath());
        }
        OggStitcher.main(args.toArray(new String[0]));
        List<Long> pages = pages(new File(args.get(0)));
        long end = pages.get(pages.size() - 2);
        // Granules are counted by whole blocks, so the end can pass 24000 slightly but not reach
        // 24500.
        assertTrue(end >= 24000 && end < 24500, pages.toString());
    }

    @Test
    void clipShorterThanAChunkComesOutWhole(@TempDir File dir) throws Exception {
        // the whole clip fits in the first read, which must not count as a cut-short header
        OggChunker chunker = new OggChunker(clip("short.ogg"), 25);
        assertTrue(chunker.hasMoreChunks());
        File chunk = new File(dir, "x1.ogg");
        assertEquals(3000, chunker.getNextChunk(new FileOutputStream(chunk)));

        File joined = new File(dir, "joined.ogg");
        OggStitcher.main(new String[] {joined.getPath(), chunk.getPath()});
        List<Long> pages = pages(joined);
        // the Vorbis headers first, then the audio to the end of the clip (granules counted by block)
        assertTrue(new String(Files.readAllBytes(joined.toPath()), 0, 64, "ISO-8859-1").contains("\001vorbis"));
        assertEquals(-1L, pages.get(pages.size() - 1));
        long end = pages.get(pages.size() - 2);
        assertTrue(end >= 24000 && end < 24500, pages.toString());
    }

    @Test
    void joinedClipHoldsEachPacketOnce(@TempDir File dir) throws Exception {
        File joined = new File(dir, "joined.ogg");
        OggStitcher s = new OggStitcher(new FileOutputStream(joined), clip("short.ogg"));
        s.done();
        // Only the audio packets are compared, so differences in the headers do not count.
        assertEquals(audio(clip("short.ogg").readAllBytes()), audio(Files.readAllBytes(joined.toPath())));
    }
}
