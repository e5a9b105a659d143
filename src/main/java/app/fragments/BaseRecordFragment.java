/*
 * Base for record screens: onCreate keeps the activity as mContext, and onViewCreated calls
 * onViewAdded only when UserInfo grants access, otherwise writing the no-access message into the
 * layout's tvNoRecord view. Subclasses put setup that needs access in onViewAdded.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.ho.R;

import user.UserInfo;

public abstract class BaseRecordFragment extends Fragment {

    public Context mContext;
    public HomeScreen getHomeActivity() {
        return ((HomeScreen) getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public void onViewAdded(@NonNull View view, @Nullable Bundle bundle) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserInfo userInfo = UserInfo.getInstance(mContext);
        if (userInfo.hasAccess()) {
            onViewAdded(view, savedInstanceState);
        } else {
            // A layout without tvNoRecord throws here; the exception is caught, so the screen
            // simply shows no message.
            try {
                view.setVisibility(View.VISIBLE);
                TextView tvNoRecord = view.findViewById(R.id.tvNoRecord);
                tvNoRecord.setText(userInfo.getNoAccessMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
