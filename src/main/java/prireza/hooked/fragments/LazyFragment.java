/*
 * Records in visible whether setUserVisibleHint reports the page as shown, and calls the
 * subclass's lazyLoad each time it becomes visible.
 */
package prireza.hooked.fragments;

public abstract class LazyFragment extends BaseFragment {
	public boolean visible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visible = true;
			onVisible();
		} else {
			visible = false;
			onInvisible();
		}
	}

	public void onVisible() {
		lazyLoad();
	}

	public void onInvisible() {
	}

	public abstract void lazyLoad();

}
