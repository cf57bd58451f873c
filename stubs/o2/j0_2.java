// Stand-in for the media library's static utility class (zlib inflating, clamping).
package o2;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class j0_2 {

    private j0_2() {
    }

    public static boolean w0(x_2 input, x_2 output, Inflater inflater) {
        if (input.a() <= 0) {
            return false;
        }
        byte[] out = output.e();
        if (out.length < input.a()) {
            out = new byte[input.a() * 2];
        }
        inflater.setInput(input.e(), input.f(), input.a());
        try {
            int size = 0;
            while (true) {
                size += inflater.inflate(out, size, out.length - size);
                if (inflater.finished()) {
                    output.R(out, size);
                    return true;
                }
                if (inflater.needsDictionary() || inflater.needsInput()) {
                    return false;
                }
                if (size == out.length) {
                    out = Arrays.copyOf(out, out.length * 2);
                }
            }
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
    }

    public static int p(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
