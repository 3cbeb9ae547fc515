/*
 * Robolectric tests of the phonebook page and of SipUri. A test contacts provider answers phone
 * and photo queries. Setup opens SipHome and moves to page 1, and each test works on the two list
 * rows that result.
 */
package com.dorlano.dialer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlano.dialer.R;
import com.dorlano.dialer.api.SipUri;
import com.dorlano.dialer.ui.dialpad.DialerFragment;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {
    /** The host's contacts provider: two phone rows, and a photo for contact 1 only. */
    public static class Contacts extends ContentProvider {
        /**
         * Registered under the contacts authority, so Phone.CONTENT_URI queries and per-contact
         * photo queries land here; projection, selection and order are ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if ("photo".equals(uri.getLastPathSegment())) {
                MatrixCursor photo = new MatrixCursor(new String[] {"data15"});
                // For .../contacts/1/photo the segments are contacts, 1, photo, so segment 1 is
                // the contact id; other contacts get an empty cursor.
                if (uri.getPathSegments().get(1).equals("1")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // A 2x2 PNG, so a width of 2 tells the real photo from the placeholder.
                    Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    photo.addRow(new Object[] {png.toByteArray()});
                }
                return photo;
            }
            // The columns match what the real query's aliases produce: _id, and the column names
            // of Phone.DISPLAY_NAME and Phone.NUMBER.
            MatrixCursor phones = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            phones.addRow(new Object[] {1L, "Ann", "(555) 123-4567"});
            // A full SIP contact with a display name, so the call test exercises canonicalization.
            phones.addRow(new Object[] {2L, "Bob", "Bob <sip:bob@example.net>"});
            return phones;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SipHome home;
    private ListView list;

    @Before
    public void openPhonebook() {
        // Must come before setupActivity, because the phonebook queries when its fragment's
        // activity is created.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        home = Robolectric.setupActivity(SipHome.class);
        assertEquals(0, SipHome.mViewPager.getCurrentItem());
        // Selecting page 1 and idling lets the pager finish creating the phonebook and lay out its
        // rows.
        SipHome.mViewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) home.findViewById(android.R.id.list);
    }

    private View row(int i) {
        // Children are only the laid-out rows; with two contacts both are present.
        return list.getChildAt(i);
    }

    private int pictureWidth(int i) {
        return ((BitmapDrawable) ((ImageView) row(i).findViewById(R.id.img)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void phonebookListsContactsWithPhotoOrPlaceholder() {
        assertEquals(2, list.getChildCount());
        assertEquals("Ann", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Bob <sip:bob@example.net>", ((TextView) row(1).findViewById(R.id.num)).getText().toString());
        // Ann (contact 1) gets the 2-pixel photo, Bob the placeholder drawable.
        assertEquals(2, pictureWidth(0));
        assertEquals(((BitmapDrawable) home.getResources().getDrawable(R.drawable.ic_contact_picture_180_holo_dark)).getBitmap().getWidth(), pictureWidth(1));
    }

    @Test
    public void tappingRowFillsDialpad() {
        // Tapping Ann's row should jump back to the dialpad, filled with only the digits of "(555)
        // 123-4567".
        row(0).findViewById(R.id.condisp).performClick();
        assertEquals(0, SipHome.mViewPager.getCurrentItem());
        assertEquals("5551234567", DialerFragment.digits.getText().toString());
    }

    @Test
    public void callButtonCallsCanonicalContact() {
        row(1).findViewById(R.id.imb).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("csip", call.getData().getScheme());
        assertEquals("bob@example.net", call.getData().getSchemeSpecificPart());

        ((TextView) row(0).findViewById(R.id.num)).setText("");
        row(0).findViewById(R.id.imb).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void canonicalSipContactForms() {
        // Bare numbers and addresses pass through; the "sip:" prefix and display name are dropped,
        // and the scheme is added only on request.
        assertEquals("5551234567", SipUri.getCanonicalSipContact("5551234567", false));
        assertEquals("sip:5551234567", SipUri.getCanonicalSipContact("5551234567", true));
        assertEquals("bob@example.net", SipUri.getCanonicalSipContact("bob@example.net", false));
        assertEquals("bob@example.net", SipUri.getCanonicalSipContact("sip:bob@example.net", false));
        assertEquals("sip:bob@example.net", SipUri.getCanonicalSipContact("\"Bob\" <sip:bob@example.net>", true));
    }
}
