// Stand-in for the Vimeo link extractor library's client (not served by Maven Central): reads the
// video id from a vimeo.com link, fetches the public player config of that video and hands its
// progressive streams (quality -> url) to the callback, on a background thread.
package vimeo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VimeoClient {
    private static VimeoClient instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized VimeoClient getInstance() {
        if (instance == null) {
            instance = new VimeoClient();
        }
        return instance;
    }

    public void fetchVideo(String url, String referrer, VimeoCallback callback) {
        new Thread(() -> {
            try {
                Matcher m = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)").matcher(url);
                if (!m.find()) {
                    throw new IllegalArgumentException("Not a Vimeo video link: " + url);
                }
                Request.Builder request = new Request.Builder()
                        .url("https://player.vimeo.com/video/" + m.group(1) + "/config");
                if (referrer != null) {
                    request.header("Referer", referrer);
                }
                VimeoVideo video = new VimeoVideo();
                try (Response response = client.newCall(request.build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IllegalStateException("Vimeo answered " + response.code());
                    }
                    JSONArray files = new JSONObject(response.body().string()).getJSONObject("request")
                            .getJSONObject("files").getJSONArray("progressive");
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        video.getStreams().put(file.getString("quality"), file.getString("url"));
                    }
                }
                callback.onSuccess(video);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }).start();
    }
}
