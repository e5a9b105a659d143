/*
 * Hosts a ViewPager of EnquiryListFragment pages, one tab per lead type. When the base class
 * grants access it calls onViewAdded, which asks ApiRequest for the "enquiryLeads" object keyed
 * "1".."n" and builds the pager adapter from it, giving each page its key as the "leads_type"
 * argument. Activity results are passed on only to the page currently shown. The destroyed flag
 * stops a late server reply from touching a view that has already been torn down.
 */
package app.enquiry;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennolix.ho.R;
import com.zennolix.models.KeyValue;
import com.zennolix.networkOperations.ApiRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import user.UserInfo;

import app.fragments.BaseRecordFragment;

public class EnquiryPagerFragment extends BaseRecordFragment {

    private ViewPager viewPager;
    private EnquiryPagerAdapter pagerAdapter;
    /**
     * Set in onDestroyView and cleared in onViewAdded; checked before the reply builds tabs on the
     * current view.
     */
    private boolean destroyed=false;


    /**
     * Builds tabs only when the request succeeded and the fragment still has its view; otherwise
     * the reply is dropped.
     */
    private void onEnquiryLeadsLoaded(View rootView, boolean b, Object o) {
        if (b) {
            if (!destroyed && !isRemoving() && !isDetached()) {
                try {
                    JSONObject results = new JSONObject((String) o);
                    JSONObject categories = results.getJSONObject("enquiryLeads");
                    ArrayList<KeyValue> leadTypes = new ArrayList<>();
                    KeyValue leadType;
                    // lead types are keyed "1".."n"
                    for (int i = 0; i < categories.length(); i++) {
                        // An object of length 3 gives keys "1", "2" and "3"; a gap in the
                        // numbering makes getString throw, the catch below runs, and no tabs are
                        // shown.
                        leadType = new KeyValue("" + (i + 1), categories.getString(String.valueOf(i + 1)));
                        leadTypes.add(leadType);
                    }
                    TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
                    tabLayout.setupWithViewPager(viewPager);
                    pagerAdapter = new EnquiryPagerAdapter(getChildFragmentManager(), leadTypes);
                    viewPager.setAdapter(pagerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the visible page gets the result, looked up in the adapter's cache; before tabs exist
     * nothing is passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(pagerAdapter!=null){
            Fragment fragment=pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
            if(fragment!=null){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UserInfo userInfo=UserInfo.getInstance(mContext);
        // Users without access get the empty layout, whose tvNoRecord the base class fills with
        // the no-access message.
        return inflater.inflate(!userInfo.hasAccess()? R.layout.empty_layout:R.layout.fragment_reception,container,false);
    }

    @Override
    public void onDestroyView() {
        destroyed=true;
        super.onDestroyView();
    }

    @Override
    public void onViewAdded(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        destroyed=false;
        viewPager=(ViewPager) rootView.findViewById(R.id.mViewPager);
        ApiRequest.getEnquiryPurposeAndType(mContext,getHomeActivity().userInfo.getSchoolCode(),(b,o)->onEnquiryLeadsLoaded(rootView,b,o));
    }

    /**
     * Only the current page is resumed; the others stay created but paused.
     */
    private class EnquiryPagerAdapter  extends FragmentStatePagerAdapter {

        /**
         * Filled whenever a tab is instantiated, created or restored, keyed by tab position.
         */
        private SparseArray<EnquiryListFragment> fragments=new SparseArray<>();
        /**
         * Tab keys and titles, in tab order; getCount, getItem and getPageTitle all read from it.
         */
        private ArrayList<KeyValue> leadTypes;

        public EnquiryPagerAdapter(FragmentManager childFragmentManager, ArrayList<KeyValue> keyValues) {
            super(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.leadTypes=keyValues;
        }

        private Fragment getCachedFragment(int position) {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages restored from saved state come back through here without getItem, so caching
            // here keeps getCachedFragment working after a restore.
            Object item=super.instantiateItem(container, position);
            if(item instanceof EnquiryListFragment){
                fragments.put(position,(EnquiryListFragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            return leadTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a page for one lead type, passing its key as "leads_type", the argument
            // EnquiryListFragment reads in onViewCreated.
            EnquiryListFragment enquiryListFragment=new EnquiryListFragment();
            Bundle args = new Bundle();
            args.putString("leads_type", leadTypes.get(position).key);
            enquiryListFragment.setArguments(args);
            fragments.put(position,enquiryListFragment);
            return enquiryListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return leadTypes.get(position).value;
        }
    }

}
