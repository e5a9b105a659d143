// Stand-in for the Vimeo link extractor library's video result (not served by Maven Central):
// the playable progressive streams of one Vimeo video, keyed by quality ("540p", "720p", ...).
package vimeo;

import java.util.HashMap;
import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams = new HashMap<>();

    public Map<String, String> getStreams() {
        return streams;
    }
}
