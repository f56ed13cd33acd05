/*
 * Builds signature blocks by hand with a fresh RSA key and SHA256withRSA, in the layout nbSigBlk
 * parses. It then checks verifyall on single and combined blocks. A chain link is the SHA-256
 * digest of the previous block's signature, stored in the next block's prev field. The tests
 * combine blocks, re-parse them through getRecBytes, and expect a separate exception for a broken
 * link, a different bot, a changed timestamp and bytes too short to parse.
 */
package com.calvator.util.avi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

import org.junit.jupiter.api.Test;

/** The signature chain of alert clips, checked before a signed AVI is written. */
class nbSigBlkTest {
    /**
     * One key pair is made when the class loads, and every block carries its public key.
     */
    private static final KeyPair KEY = newKey();

    private static KeyPair newKey() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            // The key pair is 1024-bit RSA.
            gen.initialize(1024);
            return gen.generateKeyPair();
        } catch (Exception e) {
            // A checked exception cannot leave a static initializer, so it is wrapped in an Error.
            throw new Error(e);
        }
    }

    /** A block of one signature in the documented layout; returns its signature in sigOut[0]. */
    private static byte[] block(String bot, long[] ts, byte[] prev, byte[][] sigOut) throws Exception {
        // The signed data is the bot name as writeUTF (2-byte length then bytes), each timestamp
        // as 8 bytes, then the raw prev bytes with no length. The record below writes the same
        // fields with explicit counts.
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(signed);
        d.writeUTF(bot);
        for (long t : ts) d.writeLong(t);
        d.write(prev);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(KEY.getPrivate());
        s.update(signed.toByteArray());
        byte[] sig = s.sign();
        // The signature goes back through sigOut[0] so the caller can hash it into the next
        // block's link. The next block() call overwrites it.
        sigOut[0] = sig;

        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(rec);
        // The record layout is: a fixed magic int, the int 1 for this block's single signature,
        // the bot, the key length and bytes, the timestamp count and values, the prev length and
        // bytes, then the signature length and bytes.
        out.writeInt(0x4E425342);
        out.writeInt(1);
        out.writeUTF(bot);
        byte[] key = KEY.getPublic().getEncoded();
        out.writeInt(key.length);
        out.write(key);
        out.writeInt(ts.length);
        for (long t : ts) out.writeLong(t);
        out.writeInt(prev.length);
        out.write(prev);
        out.writeInt(sig.length);
        out.write(sig);
        return rec.toByteArray();
    }

    @Test
    void combinedClipsVerifyAndGiveTheirImageTimestamps() throws Exception {
        byte[][] sig = new byte[1][];
        // An empty prev starts the chain.
        nbSigBlk first = new nbSigBlk(block("bot1", new long[] {1000, 2000}, new byte[0], sig));
        // The hash of the first signature is taken before the next block() call replaces sig[0]; a
        // SHA-256 digest is 32 bytes.
        byte[] link = MessageDigest.getInstance("SHA-256").digest(sig[0]);
        first.combineWith(new nbSigBlk(block("bot1", new long[] {3000}, link, sig)));

        // Re-parsing getRecBytes checks that the combined block serialises both signatures;
        // verifyall throws on any failure.
        nbSigBlk copy = new nbSigBlk(first.getRecBytes());
        copy.verifyall();
        assertEquals(2, copy.getNumSigs());
        // Index 1 is the second signature, which signed only the timestamp 3000.
        assertArrayEquals(new long[] {3000}, copy.getImageTimestamps(1));
    }

    @Test
    void brokenChainOtherApplianceAndTamperingAreRefused() throws Exception {
        byte[][] sig = new byte[1][];
        nbSigBlk unlinked = new nbSigBlk(block("bot1", new long[] {1000}, new byte[0], sig));
        // 32 zero bytes have a digest's length but are not the first signature's hash, so the link
        // fails.
        unlinked.combineWith(new nbSigBlk(block("bot1", new long[] {2000}, new byte[32], sig)));
        assertThrows(nbSigBlk.nbSigBlkChainBrokenException.class, unlinked::verifyall);

        nbSigBlk other = new nbSigBlk(block("bot1", new long[] {1000}, new byte[0], sig));
        byte[] link = MessageDigest.getInstance("SHA-256").digest(sig[0]);
        // The link is correct here, but the second block names another bot.
        other.combineWith(new nbSigBlk(block("bot2", new long[] {2000}, link, sig)));
        assertThrows(nbSigBlk.nbSigBlkBotMismatchException.class, other::verifyall);

        byte[] rec = block("bot1", new long[] {1000}, new byte[0], sig);
        // The offset adds up as magic 4 + count 4 + UTF length 2 + "bot1" 4 + key length 4 + key
        // bytes + timestamp count 4, giving the first timestamp. Its byte +7 is the lowest, so
        // flipping bit 0 turns 1000 into 1001; the record still parses, but the signature no
        // longer matches.
        int tsAt = 4 + 4 + 2 + 4 + 4 + KEY.getPublic().getEncoded().length + 4;
        rec[tsAt + 7] ^= 1;
        assertThrows(nbSigBlk.nbSigBlkBadSigException.class, new nbSigBlk(rec)::verifyall);

        // Three bytes cannot hold the header, so construction throws nbSigBlkException or one of
        // its subclasses.
        assertThrows(nbSigBlk.nbSigBlkException.class, () -> new nbSigBlk(new byte[] {1, 2, 3}));
    }
}
