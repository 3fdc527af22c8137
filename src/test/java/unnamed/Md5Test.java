/*
 * Compares Md5.hash with the known digest of "abc". It also compares it with Java's own MD5 of a
 * text holding CJK characters and a surrogate pair, hex-encoded as two lowercase digits per byte.
 */
package unnamed;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import org.junit.Test;

/**
 * Md5 hashes every byte of the text in the platform charset, also where characters take more or
 * fewer bytes than one.
 */
public class Md5Test {
    @Test
    public void hashesAllBytesOfTheText() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.hash("abc"));
        String text = "忍者\uD83C\uDF49";
        StringBuilder expected = new StringBuilder();
        // getBytes() uses the platform charset, the same bytes Md5 must hash.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
            expected.append(String.format("%02x", b & 0xFF));
        }
        assertEquals(expected.toString(), Md5.hash(text));
    }
}
