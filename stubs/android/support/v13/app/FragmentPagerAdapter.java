// Stands in for support-v13's FragmentPagerAdapter: pages are framework Fragments added to the
// pager under a tag made of the container id and the position, detached (not removed) when paged away.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction = null;
	private Fragment primaryItem = null;

	public FragmentPagerAdapter(final FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(final ViewGroup container) {
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		if (this.transaction == null) {
			this.transaction = this.fragmentManager.beginTransaction();
		}
		// The tag uses the position itself and a "pager:" prefix, whereas the support library's
		// class builds it from an overridable getItemId with its own prefix, so this stub finds no
		// fragments under the library's tags.
		final String tag = "pager:" + container.getId() + ":" + position;
		Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			this.transaction.attach(fragment);
		} else {
			fragment = getItem(position);
			this.transaction.add(container.getId(), fragment, tag);
		}
		if (fragment != this.primaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		if (this.transaction == null) {
			this.transaction = this.fragmentManager.beginTransaction();
		}
		this.transaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		final Fragment fragment = (Fragment) object;
		if (fragment != this.primaryItem) {
			if (this.primaryItem != null) {
				this.primaryItem.setMenuVisibility(false);
				this.primaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			this.primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(final ViewGroup container) {
		if (this.transaction != null) {
			this.transaction.commitAllowingStateLoss();
			this.transaction = null;
			this.fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return ((Fragment) object).getView() == view;
	}
}
