/*
 * Hosts a two-page ViewPager whose TabsAdapter creates the dialpad and the phonebook and records
 * which page is selected. The pager and adapter are kept in static fields, so other code and tests
 * can reach the latest instance. PhonebookFragment queries the contacts provider once its activity
 * exists and binds one row per phone number.
 */
package com.dorlano.dialer.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;

import com.dorlano.dialer.R;
import com.dorlano.dialer.ui.dialpad.DialerFragment;

/**
 * The home screen: the dialpad on page 0 and the phonebook on page 1.
 */
public class SipHome extends FragmentActivity {
    /**
     * Overwritten on each onCreate, so they always refer to the most recently created SipHome.
     */
    public static ViewPager mViewPager;
    public static TabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siphome);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTabsAdapter);
        // Without this listener mCurrentPosition would stay 0.
        mViewPager.setOnPageChangeListener(mTabsAdapter);
    }

    /**
     * mCurrentPosition follows the page that is selected.
     */
    public static class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public int mCurrentPosition = 0;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the page exists yet; any
            // position other than 0 gives the phonebook.
            return position == 0 ? new DialerFragment() : new PhonebookFragment();
        }

        public void onPageSelected(int position) {
            mCurrentPosition = position;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The phone's contacts, a row each; the contact id stands under _id for the photo.
     */
    public static class PhonebookFragment extends ListFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // CursorAdapter needs an _id column, so CONTACT_ID is aliased to it. A contact with
            // two numbers therefore gives two rows with the same _id. Rows come sorted by display
            // name.
            Cursor c = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                    new String[] {Phone.CONTACT_ID + " AS " + Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                    null, null, Phone.DISPLAY_NAME);
            // Display name and number go to R.id.name and R.id.num in each row.
            setListAdapter(new phonebookAdapter(getActivity(), R.layout.phonebook_row, c,
                    new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, new int[] {R.id.name, R.id.num}));
        }
    }
}
