/*
 * Feeds one hand-built DVB subtitle packet to DvbDecoder twice, once as raw bytes and once
 * zlib-compressed, and checks the single bitmap cue it yields: its size, the colours at chosen
 * pixels, and its placement as fractions of the display. A second test changes the packet's last
 * byte and expects no cue at all. bytes() lets the packet be written as unsigned ints, and
 * deflate() builds the compressed copy.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.media3.common.text.Cue;

@RunWith(RobolectricTestRunner.class)
public class DvbDecoderTest {

    // Palette: 1 white, 2 clamped red; 4x2 bitmap: row 1 = 1 then a run of three 2s, row 2 = run of four 0s;
    // display 100x50 with the region at (25, 10).
    private static final byte[] PACKET = bytes(
            0x14, 0, 12, 0, 0, 1, 255, 128, 128, 255, 2, 128, 228, 128, 255,
            0x15, 0, 19, 0, 0, 0, 0x80, 0, 0, 12, 0, 4, 0, 2, 1, 0, 0x83, 2, 0, 0, 0, 4,
            0x16, 0, 19, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 0, 10,
            0x80, 0, 0);

    @Test
    public void decodesPlainAndZlibPackets() {
        // Both forms must decode to the same cue, so every assertion below runs against each of
        // them.
        for (byte[] packet : Arrays.asList(PACKET, deflate(PACKET))) {
            List<Cue> cues = new DvbDecoder().parseToLegacySubtitle(packet, 0, packet.length).getCues(0);
            assertEquals(1, cues.size());
            Cue cue = cues.get(0);
            Bitmap bitmap = cue.bitmap;
            assertEquals(4, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
            assertEquals(0xFFFF3880, bitmap.getPixel(1, 0));
            assertEquals(0xFFFF3880, bitmap.getPixel(3, 0));
            // Row 2 holds only index 0, which must come out as the pixel value 0.
            assertEquals(0, bitmap.getPixel(2, 1));
            // Placement is the region origin over the display size: 25/100 = 0.25 across and 10/50
            // = 0.2 down.
            assertEquals(0.25f, cue.position, 1e-6f);
            assertEquals(0.2f, cue.line, 1e-6f);
            // The bitmap's width of 4 over the display width of 100 gives 0.04, and its height of
            // 2 over the display height of 50 also gives 0.04.
            assertEquals(0.04f, cue.size, 1e-6f);
            assertEquals(0.04f, cue.bitmapHeight, 1e-6f);
        }
    }

    @Test
    public void segmentPastEndGivesNoCue() {
        byte[] packet = PACKET.clone();
        // Raising the final byte makes the last segment claim more bytes than the packet holds,
        // and the decoder must then return no cue rather than a partial one.
        packet[packet.length - 1] = 5;
        assertTrue(new DvbDecoder().parseToLegacySubtitle(packet, 0, packet.length).getCues(0).isEmpty());
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so values such as 255 and 228 become negative
            // bytes with the intended bit pattern.
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        // Each deflate call returns the number of bytes it wrote into chunk, so the loop copies
        // exactly that many until the compressed stream is complete.
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        // A default Deflater writes the zlib wrapper, whose first byte is 0x78, which confirms
        // that the second pass really hands the decoder a zlib stream.
        assertEquals(0x78, out.toByteArray()[0]);
        return out.toByteArray();
    }
}
