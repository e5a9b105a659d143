package tasks;

import android.os.Bundle;

import app.webview.WebViewFragment;

/**
 * Menu 40: the school's tasks web page, the server's web view for menu_id 40.
 */
public class TaskWebViewFragment extends WebViewFragment {

    public TaskWebViewFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_id", 40);
        setArguments(bundle);
    }
}
