/*
 * Empty shared base for tab pages, inheriting LazyFragment's lazy lifecycle unchanged.
 */
package cn.alvirex.fenqi.ui.fragment;

import com.shizhefei.fragment.LazyFragment;

public class TabPageFragmentBase extends LazyFragment {
}
