/*
 * Decodes one subtitle sample made of bitmap segments into Media3 cues, first inflating the whole
 * sample when it begins with a zlib header. parse walks the segments through readSegment, which
 * feeds palette, bitmap and presentation segments into a shared PageState and, on each display-end
 * segment, turns that state into one bitmap Cue and clears it. All cues found in a sample are
 * delivered together in one CuesWithTiming with no start time or duration. PageState is reset at
 * the start of every parse call, so no partial page carries over between samples.
 */
package app.subtitle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleParser;

/**
 * 位图字幕解码器。
 *
 * <p>逐 segment 解析：调色板(20)、位图数据(21)、画面尺寸与位置(22)、显示结束(128)。
 * 数据以 0x78 开头时先用 zlib Inflater 解压。</p>
 */
public final class DvbDecoder implements SubtitleParser {

    /**
     * Created on the first compressed sample and reused for later ones.
     */
    private Inflater inflater;
    private final ParsableByteArray buffer;
    private final ParsableByteArray inflatedBuffer;
    private final DvbDecoder.PageState pageState = new DvbDecoder.PageState();

    public DvbDecoder() {
        buffer = new ParsableByteArray();
        inflatedBuffer = new ParsableByteArray();
    }

    @Override
    public int getCueReplacementBehavior() {
        // REPLACE means each delivered CuesWithTiming supersedes the cues shown before it.
        return Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE;
    }

    @Override
    public Subtitle parseToLegacySubtitle(byte[] buf, int offset, int length) {
        return SubtitleParser.super.parseToLegacySubtitle(buf, offset, length);
    }

    @Override
    public void parse(byte[] buf, int offset, int length, OutputOptions outputOptions, Consumer<CuesWithTiming> output) {
        // The limit becomes offset + length and the position becomes offset, so only the given
        // slice is parsed.
        buffer.reset(buf, offset + length);
        buffer.setPosition(offset);
        inflateZlib(buffer);
        pageState.reset();
        ArrayList<Cue> cues = new ArrayList<>();
        // Three bytes is the segment header, one type byte plus a two-byte length; fewer remaining
        // bytes cannot form a header and are ignored.
        while (buffer.bytesLeft() >= 3) {
            Cue cue = readSegment(buffer, pageState);
            if (cue != null) {
                cues.add(cue);
            }
        }
        // An empty list is still delivered when no complete page was found.
        output.accept(new CuesWithTiming(cues, C.TIME_UNSET, C.TIME_UNSET));
    }

    @Override
    public void reset() {
        SubtitleParser.super.reset();
    }

    private void inflateZlib(ParsableByteArray buffer) {
        // Only a leading byte of 120 triggers inflation; if Util.inflate reports failure the
        // buffer keeps the original bytes and they are parsed unchanged.
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            if (Util.inflate(buffer, inflatedBuffer, inflater)) {
                // reset also sets the position to 0, so parsing continues from the start of the
                // inflated data.
                buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
    }

    private static Cue readSegment(ParsableByteArray data, DvbDecoder.PageState page) {
        int limit = data.limit();
        int type = data.readUnsignedByte();
        int packet = data.readUnsignedShort();
        // next is where the following header begins; a header at position 10 with length 25 has
        // its payload at 13 and next at 38.
        int next = data.getPosition() + packet;
        Cue cue = null;
        // A length that runs past the limit marks a truncated segment: jumping to the limit ends
        // the loop in parse.
        if (next > limit) {
            data.setPosition(limit);
            return null;
        } else {
            switch (type) {
                case 20:
                    page.parsePalette(data, packet);
                    break;
                case 21:
                    page.parseBitmap(data, packet);
                    break;
                case 22:
                    page.parsePresentation(data, packet);
                    break;
                case 128:
                    cue = page.build();
                    page.reset();
                    break;
            }

            // Seeking to next after every segment keeps parsing aligned when a parser returns
            // early, reads fewer bytes than the length, or the type is unknown.
            data.setPosition(next);
            return cue;
        }
    }

    private static final class PageState {

        private final ParsableByteArray pixelBuffer = new ParsableByteArray();
        /**
         * Indexed by the one-byte entry id, so every id from 0 to 255 has a slot.
         */
        private final int[] palette = new int[256];
        private int displayWidth;
        private int displayHeight;
        private int regionX;
        private int regionY;
        private int bitmapWidth;
        private int bitmapHeight;
        /**
         * Set only by a well-formed palette segment; build draws nothing until it is true.
         */
        private boolean clutLoaded;

        public PageState() {
        }

        /**
         * The first 3 payload bytes are skipped and the top bit of the fourth marks a fragment
         * that starts a new bitmap, carrying a 3-byte total length plus width and height; the
         * total counts those 4 size bytes, so the pixel area is total minus 4. Later fragments
         * append at pixelBuffer's position. For example a total of 1004 gives 1000 bytes; a first
         * segment of length 511 copies 500 and a following one of length 504 copies the last 500.
         */
        private void parseBitmap(ParsableByteArray data, int length) {
            if (length >= 4) {
                data.skipBytes(3);
                boolean hasHeader = (data.readUnsignedByte() & 128) != 0;
                int remaining = length - 4;
                if (hasHeader) {
                    if (remaining < 7) {
                        return;
                    }

                    int totalLength = data.readUnsignedInt24();
                    if (totalLength < 4) {
                        return;
                    }

                    this.bitmapWidth = data.readUnsignedShort();
                    this.bitmapHeight = data.readUnsignedShort();
                    this.pixelBuffer.reset(totalLength - 4);
                    remaining -= 7;
                }

                int position = this.pixelBuffer.getPosition();
                int limit = this.pixelBuffer.limit();
                if (position < limit && remaining > 0) {
                    // Copies are capped at the space left, so bytes beyond the declared total are
                    // dropped.
                    int count = Math.min(remaining, limit - position);
                    data.readBytes(this.pixelBuffer.getData(), position, count);
                    this.pixelBuffer.setPosition(position + count);
                }
            }
        }

        private void parsePresentation(ParsableByteArray data, int length) {
            // 19 bytes cover width and height of 2 bytes each, 11 skipped bytes, then the x and y
            // offsets of 2 bytes each; shorter segments keep the previous values.
            if (length >= 19) {
                this.displayWidth = data.readUnsignedShort();
                this.displayHeight = data.readUnsignedShort();
                data.skipBytes(11);
                this.regionX = data.readUnsignedShort();
                this.regionY = data.readUnsignedShort();
            }
        }

        private void parsePalette(ParsableByteArray data, int length) {
            // A valid length is 2 header bytes plus 5 per entry; length 12 gives length / 5 = 2
            // entries, and any other remainder is ignored.
            if (length % 5 == 2) {
                data.skipBytes(2);
                // Clearing first leaves every id missing from this segment as fully transparent
                // black.
                Arrays.fill(this.palette, 0);
                int entryCount = length / 5;

                for (int entry = 0; entry < entryCount; ++entry) {
                    int entryId = data.readUnsignedByte();
                    int rawY = data.readUnsignedByte();
                    int rawCr = data.readUnsignedByte();
                    int rawCb = data.readUnsignedByte();
                    int alpha = data.readUnsignedByte();
                    double y = rawY;
                    double cr = rawCr - 128;
                    double cb = rawCb - 128;
                    // YCbCr 转 ARGB
                    int argb = alpha << 24 | Util.constrainValue((int) (y + 1.402 * cr), 0, 255) << 16 | Util.constrainValue((int) (y - 0.34414 * cb - 0.71414 * cr), 0, 255) << 8 | Util.constrainValue((int) (y + 1.772 * cb), 0, 255);
                    this.palette[entryId] = argb;
                }

                this.clutLoaded = true;
            }
        }

        public Cue build() {
            // A cue is built only when display and bitmap sizes are known, a palette is loaded,
            // and pixelBuffer is non-empty and filled to its limit, meaning every fragment
            // arrived.
            if (this.displayWidth != 0 && this.displayHeight != 0 && this.bitmapWidth != 0 && this.bitmapHeight != 0 && this.pixelBuffer.limit() != 0 && this.pixelBuffer.getPosition() == this.pixelBuffer.limit() && this.clutLoaded) {
                this.pixelBuffer.setPosition(0);
                int pixelCount = this.bitmapWidth * this.bitmapHeight;
                int[] argbPixels = new int[pixelCount];
                int pos = 0;

                // A non-zero byte is one pixel of that entry; a zero byte is followed by flags
                // where 0 writes nothing, bit 64 extends the 6-bit run length with the next byte,
                // and bit 128 takes the colour from the next byte instead of entry 0. For example
                // 0, 133, 7 fills 5 pixels with entry 7, and 0, 65, 44 fills 300 pixels with entry
                // 0.
                while (pos < pixelCount) {
                    int colorIndex = this.pixelBuffer.readUnsignedByte();
                    if (colorIndex != 0) {
                        argbPixels[pos] = this.palette[colorIndex];
                        ++pos;
                    } else {
                        int flags = this.pixelBuffer.readUnsignedByte();
                        if (flags == 0) {
                            // 什么都不做
                        } else {
                            int runLength;
                            if ((flags & 64) == 0) {
                                runLength = flags & 63;
                            } else {
                                runLength = (flags & 63) << 8 | this.pixelBuffer.readUnsignedByte();
                            }

                            int color;
                            if ((flags & 128) == 0) {
                                color = this.palette[0];
                            } else {
                                color = this.palette[this.pixelBuffer.readUnsignedByte()];
                            }

                            // Clipping at pixelCount keeps a run longer than the remaining area
                            // inside the array.
                            int end = Math.min(pos + runLength, pixelCount);
                            Arrays.fill(argbPixels, pos, end, color);
                            pos = end;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(argbPixels, this.bitmapWidth, this.bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
                // Position, line, size and bitmap height are fractions of the display; an x offset
                // of 480 on a 1920-wide display gives position 0.25, and a 960-pixel-wide bitmap
                // gives size 0.5.
                return (new Cue.Builder()).setBitmap(bitmap).setPosition((float) this.regionX / this.displayWidth).setPositionAnchor(Cue.ANCHOR_TYPE_START).setLine((float) this.regionY / this.displayHeight, Cue.LINE_TYPE_FRACTION).setLineAnchor(Cue.ANCHOR_TYPE_START).setSize((float) this.bitmapWidth / this.displayWidth).setBitmapHeight((float) this.bitmapHeight / this.displayHeight).build();
            } else {
                return null;
            }
        }

        /**
         * The palette array is left alone since parsePalette clears and refills it, but clutLoaded
         * goes false, so the next page needs its own palette segment before build draws.
         */
        public void reset() {
            this.displayWidth = 0;
            this.displayHeight = 0;
            this.regionX = 0;
            this.regionY = 0;
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
            this.pixelBuffer.reset(0);
            this.clutLoaded = false;
        }
    }
}
