package com.ralrilix.framework.platform.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the framework's fragments. It is a support Fragment, so getActivity() gives the
 * FragmentActivity whose support LoaderManager the list fragments use.
 */
public abstract class PzBaseFragment extends Fragment {
}
