// Stand-in for the media library's cues-with-timing value delivered by a subtitle parser.
package n4;

import java.util.List;

import n2.a_2;

public final class e_2 {

    public final List<a_2> cues;
    public final long startTimeUs;
    public final long durationUs;

    public e_2(List<a_2> cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
