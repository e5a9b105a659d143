package views;

import android.view.View;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.fragments.livestreaming.StreamChannel;

import java.util.ArrayList;

/**
 * The live-streaming screen as ChannelPresenter drives it: the channel list it fills, and the
 * loading/channels/error states it shows.
 */
public interface StreamView {
    HomeScreen getHomeScreen();

    View getRootView();

    void hideLoading();

    ArrayList<StreamChannel> getChannels();

    void showChannels();

    void showError(String errorMessage);
}
