// Stand-in for the view-pager indicator UI library, which no registry serves: own lazily built support Fragment, written from its callers.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A support Fragment whose content is made only when the page first becomes visible, i.e. when
 * getUserVisibleHint() is true (a FragmentPagerAdapter sets it on the page it shows).
 * <p>
 * Hooks: onCreateViewLazy once per view, on the first visibility; then each time the page is
 * shown (visible and resumed) onResumeLazy followed by onFragmentStartLazy, and each time it stops
 * being shown onFragmentStopLazy followed by onPauseLazy; onDestroyViewLazy when a made view goes.
 */
public class LazyFragment extends Fragment {

    private LayoutInflater inflater;
    private FrameLayout root;
    private Bundle savedState;
    private boolean created;
    private boolean resumed;
    private boolean shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        root = new FrameLayout(getActivity());
        savedState = savedInstanceState;
        update();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        update();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resumed = false;
        root = null;
        update();
        if (created) {
            created = false;
            onDestroyViewLazy();
        }
    }

    private void update() {
        boolean visible = root != null && getUserVisibleHint();
        if (visible && !created) {
            created = true;
            onCreateViewLazy(savedState);
        }
        boolean show = visible && resumed;
        if (show == shown) {
            return;
        }
        shown = show;
        if (show) {
            onResumeLazy();
            onFragmentStartLazy();
        } else {
            onFragmentStopLazy();
            onPauseLazy();
        }
    }

    /** Replaces the content with the given layout. */
    public void setContentView(int layoutRes) {
        root.removeAllViews();
        root.addView(inflater.inflate(layoutRes, root, false));
    }

    public View findViewById(int id) {
        return root != null ? root.findViewById(id) : null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
