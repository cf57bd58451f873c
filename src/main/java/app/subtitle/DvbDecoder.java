package app.subtitle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

import n4.e_2;
import n4.k_2;
import n4.s_2;
import n4.t_2;

import o2.g_2;
import o2.j0_2;
import o2.x_2;

/**
 * 位图字幕解码器。
 *
 * <p>逐 segment 解析：调色板(20)、位图数据(21)、画面尺寸与位置(22)、显示结束(128)。
 * 数据以 0x78 开头时先用 zlib Inflater 解压。</p>
 */
public final class DvbDecoder implements t_2 {

    private Inflater inflater;
    private final x_2 buffer;
    private final x_2 inflatedBuffer;
    private final DvbDecoder.PageState pageState = new DvbDecoder.PageState();

    public DvbDecoder() {
        buffer = new x_2();
        inflatedBuffer = new x_2();
    }

    @Override
    public int c() {
        return 2;
    }

    @Override
    public k_2 a(byte[] buf, int offset, int length) {
        return s_2.a(this, buf, offset, length);
    }

    @Override
    public void b(byte[] buf, int offset, int length, b_2 fields, g_2<e_2> acceptor) {
        buffer.R(buf, offset + length);
        buffer.T(offset);
        inflateZlib(buffer);
        pageState.reset();
        ArrayList<n2.a_2> cues = new ArrayList<>();
        while (buffer.a() >= 3) {
            n2.a_2 cue = readSegment(buffer, pageState);
            if (cue != null) {
                cues.add(cue);
            }
        }
        acceptor.accept(new e_2(cues, -9223372036854775807L, -9223372036854775807L));
    }

    @Override
    public void reset() {
        s_2.b(this);
    }

    private void inflateZlib(x_2 buffer) {
        if (buffer.a() > 0 && buffer.j() == 120) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            if (j0_2.w0(buffer, inflatedBuffer, inflater)) {
                buffer.R(inflatedBuffer.e(), inflatedBuffer.g());
            }
        }
    }

    private static n2.a_2 readSegment(x_2 data, DvbDecoder.PageState page) {
        int limit = data.g();
        int type = data.G();
        int packet = data.M();
        int next = data.f() + packet;
        n2.a_2 cue = null;
        if (next > limit) {
            data.T(limit);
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

            data.T(next);
            return cue;
        }
    }

    private static final class PageState {

        private final x_2 pixelBuffer = new x_2();
        private final int[] palette = new int[256];
        private int displayWidth;
        private int displayHeight;
        private int regionX;
        private int regionY;
        private int bitmapWidth;
        private int bitmapHeight;
        private boolean clutLoaded;

        public PageState() {
        }

        private void parseBitmap(x_2 data, int length) {
            if (length >= 4) {
                data.U(3);
                boolean hasHeader = (data.G() & 128) != 0;
                int remaining = length - 4;
                if (hasHeader) {
                    if (remaining < 7) {
                        return;
                    }

                    int totalLength = data.J();
                    if (totalLength < 4) {
                        return;
                    }

                    this.bitmapWidth = data.M();
                    this.bitmapHeight = data.M();
                    this.pixelBuffer.P(totalLength - 4);
                    remaining -= 7;
                }

                int position = this.pixelBuffer.f();
                int limit = this.pixelBuffer.g();
                if (position < limit && remaining > 0) {
                    int count = Math.min(remaining, limit - position);
                    data.l(this.pixelBuffer.e(), position, count);
                    this.pixelBuffer.T(position + count);
                }
            }
        }

        private void parsePresentation(x_2 data, int length) {
            if (length >= 19) {
                this.displayWidth = data.M();
                this.displayHeight = data.M();
                data.U(11);
                this.regionX = data.M();
                this.regionY = data.M();
            }
        }

        private void parsePalette(x_2 data, int length) {
            if (length % 5 == 2) {
                data.U(2);
                Arrays.fill(this.palette, 0);
                int entryCount = length / 5;

                for (int entry = 0; entry < entryCount; ++entry) {
                    int entryId = data.G();
                    int rawY = data.G();
                    int rawCr = data.G();
                    int rawCb = data.G();
                    int alpha = data.G();
                    double y = (double) rawY;
                    double cr = (double) (rawCr - 128);
                    double cb = (double) (rawCb - 128);
                    // YCbCr 转 ARGB
                    int argb = alpha << 24 | j0_2.p((int) (y + 1.402 * cr), 0, 255) << 16 | j0_2.p((int) (y - 0.34414 * cb - 0.71414 * cr), 0, 255) << 8 | j0_2.p((int) (y + 1.772 * cb), 0, 255);
                    this.palette[entryId] = argb;
                }

                this.clutLoaded = true;
            }
        }

        public n2.a_2 build() {
            if (this.displayWidth != 0 && this.displayHeight != 0 && this.bitmapWidth != 0 && this.bitmapHeight != 0 && this.pixelBuffer.g() != 0 && this.pixelBuffer.f() == this.pixelBuffer.g() && this.clutLoaded) {
                this.pixelBuffer.T(0);
                int pixelCount = this.bitmapWidth * this.bitmapHeight;
                int[] argbPixels = new int[pixelCount];
                int pos = 0;

                while (pos < pixelCount) {
                    int colorIndex = this.pixelBuffer.G();
                    if (colorIndex != 0) {
                        argbPixels[pos] = this.palette[colorIndex];
                        ++pos;
                    } else {
                        int flags = this.pixelBuffer.G();
                        if (flags == 0) {
                            // 什么都不做
                        } else {
                            int runLength;
                            if ((flags & 64) == 0) {
                                runLength = flags & 63;
                            } else {
                                runLength = (flags & 63) << 8 | this.pixelBuffer.G();
                            }

                            int color;
                            if ((flags & 128) == 0) {
                                color = this.palette[0];
                            } else {
                                color = this.palette[this.pixelBuffer.G()];
                            }

                            int end = Math.min(pos + runLength, pixelCount);
                            Arrays.fill(argbPixels, pos, end, color);
                            pos = end;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(argbPixels, this.bitmapWidth, this.bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
                return (new n2.a_2.b_2()).f(bitmap).k((float) this.regionX / this.displayWidth).l(0).h((float) this.regionY / this.displayHeight, 0).i(0).n((float) this.bitmapWidth / this.displayWidth).g((float) this.bitmapHeight / this.displayHeight).a();
            } else {
                return null;
            }
        }

        public void reset() {
            this.displayWidth = 0;
            this.displayHeight = 0;
            this.regionX = 0;
            this.regionY = 0;
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
            this.pixelBuffer.P(0);
            this.clutLoaded = false;
        }
    }
}
