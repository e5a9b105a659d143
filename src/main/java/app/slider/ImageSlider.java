/*
 * Fetches school info from an API, stores its about-us text and image list in the host, and moves
 * the host's ViewPager forward every five seconds, looping back to the first page. loadSchoolInfo
 * parses the JSON reply and calls start only when at least two images arrive. start posts
 * slideTask on the Handler, and slideTask reposts itself after each page change. onDestroy clears
 * host, which ends the loop on slideTask's next run and makes any API reply that arrives later
 * return early.
 */
package app.slider;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import com.zennolix.networkOperations.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

public class ImageSlider implements SlideController {
    private SchoolInformationView host;
    /**
     * Delay in milliseconds before the first page change and between later ones.
     */
    private final int  slideDelay = 5000;

    final Handler handler;
    public ImageSlider(SchoolInformationView host )
    {
        // The no-argument Handler binds to the Looper of the constructing thread, so the slider
        // must be created on a thread that has one, such as the main thread.
        handler =new Handler();
        this.host = host;
    }

    final Runnable slideTask =new Runnable() {
        @Override
        public void run() {
            if(host==null){
                // The host is gone, so no new post is made and the sliding loop ends here.
                handler.removeCallbacks(slideTask);
            }
            else {
                int c = host.getViewPager().getCurrentItem();
                // after the last page, wrap around to the first one
                if (c == host.getSchoolImages().size() - 1) {
                    // Set to -1 so the setCurrentItem(c + 1) below gives page 0. For example, with
                    // four images 3 goes to 0 and 1 goes to 2.
                    c = -1;
                }
                ViewPager pager = host.getViewPager();
                pager.setCurrentItem(c + 1);
                handler.postDelayed(slideTask, slideDelay);
            }
        }
    };

    @Override
    public void start() {
        // Removing any pending run first keeps only one slideTask scheduled, so repeated start
        // calls don't make the pages change faster.
        handler.removeCallbacks(slideTask);
        handler.postDelayed(slideTask, slideDelay);


    }

    @Override
    public void loadSchoolInfo() {
        if (host == null) return;
        ApiRequest.getSchoolInfo(host.getHomeScreen(), host.getHomeScreen().userInfo, new ApiRequest.ApiRequestListener() {
            @Override
            public void result(boolean success, Object result) {
                if (host == null) return;
                if (success) {
                    try {

                        JSONObject jo = new JSONObject((String) result);
                        if (jo.getBoolean("success")) {
                            JSONObject jr = jo.getJSONObject("result");
                            host.setAboutUs(jr.getString("about_us"));
                            host.getSchoolImages().clear();
                            JSONArray ja = jr.getJSONArray("school_images");
                            for (int i = 0; i < ja.length(); i++) {
                                host.getSchoolImages().add(ja.getString(i));
                            }
                            host.setAdapter();
                            if (ja.length() > 1)
                                start();


                        } else
                            ToastUtils.showMessage(host.getRootView(), jo.getString("messages"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    host.setAdapter();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        host = null;
    }
}
