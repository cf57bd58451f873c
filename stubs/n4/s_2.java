// Stand-in for the media library's default-method helpers of the subtitle parser interface.
package n4;

import java.util.ArrayList;
import java.util.List;

import n2.a_2;

public final class s_2 {

    private s_2() {
    }

    public static k_2 a(t_2 parser, byte[] data, int offset, int length) {
        List<a_2> cues = new ArrayList<>();
        parser.b(data, offset, length, t_2.b_2.a, event -> cues.addAll(event.cues));
        return new k_2(cues);
    }

    public static void b(t_2 parser) {
    }
}
