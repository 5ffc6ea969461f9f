package com.lordatra.freezone.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the FreeZone fragments: the hosting activity hands the back key to it first.
 */
public class LordatraBaseFragment extends Fragment {

    public LordatraBaseFragment() {
    }

    /**
     * @return true when the fragment handled the back key
     */
    public boolean onBackPressed() {
        return false;
    }
}
