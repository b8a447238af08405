/*
 * Builds a support-library fragment's view by inflating the eula layout, with no state or
 * behaviour beyond that.
 */
package com.tordavik.soundboard.legal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordavik.fortnite.R;

// Displays an EULA
public class EulaFragment extends Fragment {

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False lets the host attach the view.
        return inflater.inflate(R.layout.eula, container, false);
    }

}
