/*
 * Builds a vertical layout of a TabLayout over a ViewPager whose adapter creates PageFragment
 * instances from registered classes. Fragments that the FragmentManager recreates are linked back
 * to their owning TabView through static lists of fragments and listeners. The match uses
 * mInternalId, which is kept in both the view state and the fragment state. addPage records every
 * page, but the adapter shows only pages whose tab is visible, and any change rebuilds that list.
 * The constructor needs a FragmentActivity context.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TabView extends LinearLayout {

	/**
	 * In onCreate, every page joins the static mPageFragments list and is offered to each
	 * listener, so the adapter with the matching id adopts it.
	 */
	public static class PageFragment extends Fragment {
		protected void saveInput() { }
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A restored fragment takes its owner id from its bundle. A new one already got the id
			// from getItem.
			if(savedInstanceState != null) mInternalId = savedInstanceState.getInt("iId");
			mPageFragments.add(this);
			for(PageFragmentListener listener : mFragmentListeners) listener.onFragmentAttach(this);
		}
		
		@Override
		public void onDestroy() {
			mPageFragments.remove(this);
			g.ASSERT(mAdapter != null);
			// saveInput runs on destroy only if onSaveInstanceState has run for this fragment.
			if(mSavedToBundle) saveInput();
			mAdapter.mActivePages.remove(this);
			super.onDestroy();
		}
		
		private boolean mSavedToBundle;
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("iId", mInternalId);
			mSavedToBundle = true;
		}
		
		private PagesAdapter mAdapter;
		private int mInternalId;
	}
	
	/**
	 * pages holds every PageInfo. The adapter's mPageInfo holds only the visible ones, in the same
	 * order.
	 */
	private static class PageInfo {
		Class<PageFragment> pageClass;
		String title;
		boolean tabVisible;
	}
	
	protected ViewPager mPager;
	protected TabLayout mTabs;
	public List<PageInfo> pages = new ArrayList<PageInfo>();
	
	public TabView(Context context, AttributeSet attrs) throws Exception {
		super(context, attrs);
		
		setOrientation(VERTICAL);
		
		// In the layout editor preview the constructor stops here, so there are no tabs or pager.
		if(isInEditMode()) return;
		
		if(!(context instanceof FragmentActivity))
			throw new Exception("Parent activity must be android.support.v4.app.FragmentActivity.");
		
		// This process-wide counter gives each TabView its own id, starting at 1.
		mInternalId = mIdGenerator.addAndGet(1); 
		
		mTabs = new TabLayout(context);
		
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mPager = new ViewPager(context);
		
		// Find the first view id not yet used in the parent activity
		int iId = 1;
		FragmentActivity parent = (FragmentActivity) context;
		while(parent.findViewById(iId) != null) iId++;
		
		mPager.setId(iId);
		
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mAdapter = new PagesAdapter(parent.getSupportFragmentManager());
		mAdapter.mTabView = this;
		// The adapter is registered as a static listener so fragments created later join it.
		// onDetachedFromWindow removes it.
		mFragmentListeners.add(mAdapter);
		mPager.setAdapter(mAdapter);
		mTabs.setupWithViewPager(mPager);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		mFragmentListeners.remove(mAdapter);
		super.onDetachedFromWindow();
	}
	
	@Override
		protected Parcelable onSaveInstanceState() {
			Bundle bundle = new Bundle();
			// The id is wrapped with the super state so that a recreated view takes its old id
			// back, matching the ids its restored fragments carry.
			bundle.putParcelable("superState", super.onSaveInstanceState());
			bundle.putInt("iId", mInternalId);
			return bundle;
		}
	
	@Override
		public void onRestoreInstanceState(Parcelable state) {
			if(state instanceof Bundle) {
				Bundle b = (Bundle) state;
				mInternalId = b.getInt("iId");
				state = b.getParcelable("superState");
				// Fragments created before this id was restored were ignored by onFragmentAttach.
				// Those still without an adapter are offered again now that the ids can match.
				for(PageFragment frag : mPageFragments)
					if(frag.mAdapter == null) mAdapter.onFragmentAttach(frag);
			}
			super.onRestoreInstanceState(state);
		}
	
	public int addPage(Class<PageFragment> pageClass, String title, boolean tabVisible) {
		PageInfo page = new PageInfo();
		page.pageClass = pageClass;
		page.title = title;
		page.tabVisible = tabVisible;
		pages.add(page);
		// The return value is the index in pages, which counts hidden pages too.
		mAdapter.updateTabVisibility();
		return pages.size() - 1;
	}
	
	public int addPage(Class<?> pageClass, String title) {
		// Only direct subclasses of PageFragment are accepted, and a deeper subclass gets -1.
		if(pageClass.getSuperclass() != PageFragment.class) return -1;
		@SuppressWarnings("unchecked")
		Class<PageFragment> pc = (Class<PageFragment>) pageClass;
		return addPage(pc, title, true);
	}
	
	/**
	 * pageIndex is an index into pages, not into the visible tabs.
	 */
	public void setTabVisible(int pageIndex, boolean visible) {
		pages.get(pageIndex).tabVisible = visible;
		mAdapter.updateTabVisibility();
	}

    public void setActivePage(Class<?> pageClass) {
        // Only visible pages are searched, so a hidden or unknown class leaves the current page as
        // it is.
        for(PageInfo pi : mAdapter.mPageInfo){
            if(pi.pageClass.equals(pageClass)) {
                mPager.setCurrentItem(mAdapter.mPageInfo.indexOf(pi));
                break;
            }
        }
    }

	public PageFragment getActivePage() {
		int index = mPager.getCurrentItem();
		PageInfo pi = mAdapter.mPageInfo.get(index);
		// The pager index maps into the visible list. The result is the first attached fragment of
		// that class, or null if none is attached yet.
		for(PageFragment f : mAdapter.mActivePages) if(f.getClass().equals(pi.pageClass)) return f;
		return null;
	}
	
	public boolean getTabVisible(int pageIndex) {
		return pages.get(pageIndex).tabVisible;
	}
	
	public void saveInput() { mAdapter.saveInput(); }
	
	private static interface PageFragmentListener { void onFragmentAttach(PageFragment fragment); }

	private static final AtomicInteger mIdGenerator = new AtomicInteger(0);
	/**
	 * These lists are static and shared by every TabView, and entries are told apart by
	 * mInternalId.
	 */
	private static final List<PageFragmentListener> mFragmentListeners = new ArrayList<PageFragmentListener>();
	private static final List<PageFragment> mPageFragments = new ArrayList<PageFragment>();
	
	private int mInternalId;
	private PagesAdapter mAdapter;
	
	private class PagesAdapter extends FragmentPagerAdapter implements PageFragmentListener  {

		public PagesAdapter(FragmentManager fm) {
			super(fm);
		}
		
		TabView mTabView;
		
		List<PageFragment> mActivePages = new ArrayList<PageFragment>();

		@Override
		public Fragment getItem(int index) {
			Class<PageFragment> pageClass = mPageInfo.get(index).pageClass;
			PageFragment page;
			try {
				// newInstance needs a public no-argument constructor, and any exception makes
				// getItem return null.
				page = pageClass.newInstance();
				// The owner id is stamped on the page so that the broadcast in the fragment's
				// onCreate attaches it to this adapter.
				page.mInternalId = mTabView.mInternalId;
			} catch (Exception e) {
				page = null;
			}
			return page;
		}

		@Override
		public int getCount() {
			return mPageInfo.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) { 
			return mPageInfo.get(position).title;
		}
		
		void saveInput() {
			for (PageFragment fragment : mActivePages) fragment.saveInput();
		}
		
		List<PageInfo> mPageInfo = new ArrayList<PageInfo>();
		void updateTabVisibility() {
			// The list is rebuilt from scratch in the order of pages. With A, B and C where B is
			// hidden, it becomes A, C, so tab 1 shows C.
			mPageInfo.clear();
			for(PageInfo pi : mTabView.pages) if(pi.tabVisible) mPageInfo.add(pi);
			notifyDataSetChanged();
		}

		@Override
		public void onFragmentAttach(PageFragment fragment) {
			// Fragments owned by other TabViews are ignored.
			if(fragment.mInternalId != mTabView.mInternalId) return;
			fragment.mAdapter = PagesAdapter.this;
			mActivePages.add(fragment);
		}
	}
}
