/*
 * Hides the main activity's header whenever this fragment's view is created, by calling hideHeader
 * on the shared MainActivity instance after the superclass setup.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixdavan.getebooks.Activities.MainActivity;

public class NoHeaderFragment extends Fragment {


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainActivity.instance.hideHeader();
    }
}
