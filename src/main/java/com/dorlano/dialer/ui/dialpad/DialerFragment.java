/*
 * Inflates the dialpad layout and publishes its digits field in a static field for other code to
 * fill.
 */
package com.dorlano.dialer.ui.dialpad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorlano.dialer.R;

/**
 * The dialpad page; the phonebook puts a chosen number into its digits.
 */
public class DialerFragment extends Fragment {
    /**
     * Null until the first onCreateView; after that it holds the field of the most recently
     * inflated view.
     */
    public static EditText digits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialer, container, false);
        digits = (EditText) v.findViewById(R.id.digits);
        return v;
    }
}
