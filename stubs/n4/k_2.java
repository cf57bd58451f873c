// Stand-in for the media library's parsed subtitle (holds the cues a parser produced).
package n4;

import java.util.List;

import n2.a_2;

public final class k_2 {

    public final List<a_2> cues;

    public k_2(List<a_2> cues) {
        this.cues = cues;
    }
}
