package onlineaula;

import android.os.Bundle;

import app.webview.WebViewFragment;

/**
 * Menu 33: the school's online-aula (virtual classroom) web page, the server's web view for menu_id 33.
 */
public class OnlineAulaFragment extends WebViewFragment {

    public OnlineAulaFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_id", 33);
        setArguments(bundle);
    }
}
