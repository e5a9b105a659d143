package meditation;

import android.os.Bundle;

import app.webview.WebViewFragment;

/**
 * Menu 36: the school's meditation web page, the server's web view for menu_id 36.
 */
public class MeditationFragment extends WebViewFragment {

    public MeditationFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_id", 36);
        setArguments(bundle);
    }
}
