// Stand-in for the media library's subtitle parser interface and its output options type.
package n4;

import o2.g_2;

public interface t_2 {

    int c();

    default k_2 a(byte[] data, int offset, int length) {
        return s_2.a(this, data, offset, length);
    }

    void b(byte[] data, int offset, int length, b_2 options, g_2<e_2> output);

    default void reset() {
        s_2.b(this);
    }

    final class b_2 {

        public static final b_2 a = new b_2();

        private b_2() {
        }
    }
}
