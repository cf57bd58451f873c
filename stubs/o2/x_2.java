// Stand-in for the media library's growable big-endian byte reader.
package o2;

import java.util.Arrays;

public final class x_2 {

    private byte[] data = new byte[0];
    private int position;
    private int limit;

    public void R(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public void P(int limit) {
        if (data.length < limit) {
            data = new byte[limit];
        } else {
            Arrays.fill(data, (byte) 0);
        }
        this.limit = limit;
        this.position = 0;
    }

    public int a() {
        return limit - position;
    }

    public byte[] e() {
        return data;
    }

    public int f() {
        return position;
    }

    public int g() {
        return limit;
    }

    public void T(int position) {
        this.position = position;
    }

    public void U(int count) {
        position += count;
    }

    public int j() {
        return data[position] & 0xFF;
    }

    public int G() {
        return data[position++] & 0xFF;
    }

    public int M() {
        return G() << 8 | G();
    }

    public int J() {
        return G() << 16 | G() << 8 | G();
    }

    public void l(byte[] dst, int offset, int length) {
        System.arraycopy(data, position, dst, offset, length);
        position += length;
    }
}
