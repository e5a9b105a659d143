/*
 * Shows a school's description and a swipeable image gallery with a row of dot indicators. It acts
 * as the SchoolInformationView for an ImageSlider presenter, which reads the view pager and the
 * image list through the getters and calls setAboutUs and setAdapter. On first display,
 * onViewAdded asks the presenter to load the data when the device is online. After re-creation it
 * restores the images and description from the saved state and rebuilds the gallery without a
 * request. setAdapter resets the pager, creates the dots and keeps the selected dot in step with
 * the page.
 */
package schoolinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.adapters.SchoolImagesAdapter;
import com.zennolix.customViews.ImagePageTransformer;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;

import java.util.ArrayList;

import user.UserInfo;
import app.fragments.BaseRecordFragment;
import network.NetworkUtils;
import app.slider.ImageSlider;
import app.slider.SchoolInformationView;
import app.slider.SlideController;
import app.util.ToastUtils;
import app.util.ViewUtils2;

public class SchoolInformationFragment extends BaseRecordFragment implements SchoolInformationView {
  private ViewPager viewPager;
  private MyTextView description;
  private LinearLayout bulletsLayout;
  /**
   * Shared with the presenter and the images adapter through getSchoolImages, and replaced as a
   * whole when state is restored.
   */
  private ArrayList<String> images = new ArrayList<>();
  private SlideController presenter;
  private View rootView;

  @Override
  public ViewPager getViewPager() {
    return viewPager;
  }

  @Override
  public ArrayList<String> getSchoolImages() {
    return images;
  }

  public void setupBullets() {
    bulletsLayout.removeAllViews();
    // No dots are shown for a single image or none; the row stays in the layout but is invisible.
    if (images.size() < 2) {
      bulletsLayout.setVisibility(View.INVISIBLE);
      return;
    }
    int bulletSize = getResources().getDimensionPixelSize(R.dimen.size_10);
    int bulletMargin = getResources().getDimensionPixelSize(R.dimen.size_8);

    for (int i = 0; i < images.size(); i++) {
      ImageView bullet = new ImageView(mContext);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulletSize, bulletSize);
      // Every dot after the first gets a size_8 left margin, so three dots have two gaps.
      if (i != 0) {
        params.leftMargin = bulletMargin;
      }
      bulletsLayout.addView(bullet, params);
    }
    selectBullet(0);
  }

  public void selectBullet(final int position) {
    // Only two drawables are built and they are shared across the dots; with three images and
    // position 1, the middle dot is orange and the other two are inactive.
    final Drawable bulletDrawable = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.indicate_bullet_inactive_clr);
    final Drawable activeBulletDrawable = ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.orange);
    for (int i = 0; i < images.size(); i++) {
      ImageView bullet = (ImageView) bulletsLayout.getChildAt(i);
      if (i == position) {
        bullet.setImageDrawable(activeBulletDrawable);
      } else {
        bullet.setImageDrawable(bulletDrawable);
      }
    }
  }

  @Override
  public HomeScreen getHomeScreen() {
    return (HomeScreen) getActivity();
  }

  @Override
  public View getRootView() {
    return rootView;
  }

  @Override
  public void setAboutUs(final String about) {
    description.setText(about);
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    // Without access, an empty layout is inflated instead of the gallery.
    return inflater.inflate(UserInfo.getInstance(mContext).hasAccess() ? R.layout.fragment_school_information : R.layout.empty_layout, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The presenter exists only after onViewAdded has run, so it may be null here.
    if (presenter != null) {
      presenter.onDestroy();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("images", images);
    // Saves an empty string when the description view was never found.
    outState.putString("description", description == null ? "" : description.getText().toString());
  }

  @Override
  public void onViewAdded(View view, @Nullable final Bundle savedInstanceState) {
    rootView = view;
    presenter = new ImageSlider(this);
    setGUI(view);
    if (savedInstanceState != null) {
      // Reads back the list that onSaveInstanceState stored as Serializable under the same key.
      images = savedInstanceState.getStringArrayList("images");
      description.setText(savedInstanceState.getString("description"));
      setAdapter();
      // The slider starts only when there is more than one image.
      if (images.size() > 1)
        presenter.start();
    } else {
      if (NetworkUtils.isConnected(mContext))
        presenter.loadSchoolInfo();
      else
        ToastUtils.showMessage(rootView, R.string.internet);
    }
  }

  @Override
  public void setAdapter() {
    // Going back to page 0 matches the first dot, which setupBullets selects.
    viewPager.setCurrentItem(0);
    SchoolImagesAdapter adapter = new SchoolImagesAdapter(this);
    viewPager.setAdapter(adapter);
    setupBullets();
    viewPager.setPageTransformer(true, new ImagePageTransformer());
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        selectBullet(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  public void setGUI(View view) {
    viewPager = view.findViewById(R.id.viewpager);
    description = view.findViewById(R.id.description);
    bulletsLayout = view.findViewById(R.id.bulletsLay);
  }
}
