// Stand-in for the Vimeo link extractor library's result listener (not served by Maven Central).
package vimeo;

public interface VimeoCallback {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
