package com.zenrinor.launcher.base;

import android.support.v4.app.Fragment;

/**
 * Base of the launcher's support-library fragments (theme store, app lock, weather).
 */
public class BaseFragment extends Fragment {
}
