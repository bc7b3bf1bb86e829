/*
 * A ListView that shows one of three lists: the databases, the folders and records of the current
 * folder, or search results. setData hooks the data view's update callback, which runs update() on
 * the main thread. update() points the adapter at the current folder, rebuilds the action-bar
 * navigation spinner, swaps in a database-actions view when there are no databases, and moves the
 * selection to the current record. A tap opens a database, enters a folder or edits a record, and
 * a long press starts mark mode, where taps toggle selection. The adapter's mData points at either
 * the data view or the search results, and mIsSearch says which; searching and marking call
 * mainActivity and navadapter without null checks, so enableNavigation has to run first.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import java.text.DateFormat;
import java.util.ArrayList;

import pas.pwdbase;
import pas.pwdmgrapp;
import pas.system;

public class FoldersView extends ListView
{
	public FoldersAdapter adapter;
	private NavAdapter navadapter;
	public boolean isMarkMode = false;
	/**
	 * isDbView is true while no folder is current, so the list shows databases; isDbActions is
	 * true when that list is also empty.
	 */
	public boolean isDbActions, isDbView;
	/**
	 * Created on first need and inserted at index 0 of the list's parent, then only shown or
	 * hidden.
	 */
	private View mDbActionsView;
	/**
	 * Reused between searches; update() reruns its stored text when the data changes during a
	 * search.
	 */
	private final pwdbase.TPwdSearchParams mSearchParams = new pwdbase.TPwdSearchParams();
	public pwdmgrapp.TDataView data;
    SearchView edSearch;
    MainActivity mainActivity;

	/**
	 * One entry of the navigation spinner; a null folder marks the app-name entry that leads back
	 * to the database list.
	 */
	private static class NavItem
	{
		String text;
		pwdbase.TPwdFolder folder;
	}
	
	public FoldersView(Context context)
	{
		super(context);
		init();
	}
	
	public FoldersView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * mOwner must be set before any row is bound, since getView reads the owner's width and mark
	 * mode.
	 */
	private void init()
	{
		adapter = new FoldersAdapter(getContext());
		adapter.mOwner = this;
		setAdapter(adapter);
		setOnItemClickListener(clickedHandler);
		setOnItemLongClickListener(longClickedHandler);
	}

	/**
	 * The adapter is pointed back at the data view here, which also drops any search results it
	 * was showing.
	 */
	public void setData(pwdmgrapp.TDataView data)
	{
		this.data = data;
		adapter.mData = data;
		this.data.setOnUpdate(new pwdmgrapp.TOnUpdateDataViewEvent()
		{
			@Override
			protected void Execute(pwdmgrapp.TDataView view, pwdmgrapp.TDataViewUpdateReason reason)
			{
				doOnUpdateDataView(view, reason);
			}
		});
	}
	
	public void enableNavigation(MainActivity activity)
	{
		mainActivity = activity;
		navadapter = new NavAdapter(activity, this);
	}

	/**
	 * A null view returns early, so no listener is attached.
	 */
	public void setSearchView(SearchView searchview)
    {
        edSearch = searchview;
        if (edSearch == null)
            return;

        edSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                doSearch(query);
                mainActivity.hideKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                doSearch(newText);
                return true;
            }
        });
    }

    /**
     * Empty text only acts if a search is active: it restores the data view, scrolls to the top
     * and refreshes the spinner so its subtitle stops saying search results. Other text reruns a
     * case-insensitive recursive search from the current folder on every keystroke and shows the
     * results. The spinner is refreshed only on entering search, because its subtitle depends only
     * on mIsSearch.
     */
    private void doSearch(String text)
    {
        if (text.isEmpty())
        {
            if (adapter.mIsSearch)
            {
                adapter.mData = data;
                adapter.mIsSearch = false;
                adapter.notifyDataSetChanged();
                mainActivity.updateUI();
                ensureRowVisible(0);
                navadapter.notifyDataSetChanged();
            }
        }
        else
        {
            mSearchParams.setText(text);
            mSearchParams.setIgnoreCase(true);
            mSearchParams.setRecursive(true);
            g.app.DoSearch(g.app.getCurFolder(), mSearchParams);
            adapter.mData = g.app.getSearchResults();

            if (!adapter.mIsSearch)
            {
                adapter.mIsSearch = true;
                navadapter.notifyDataSetChanged();
            }

            adapter.notifyDataSetChanged();
            mainActivity.updateUI();
        }
    }
	
	/**
	 * In mark mode a tap toggles the row's mark. Otherwise the row becomes the current record, and
	 * an item with no parent item is treated as a database: an inactive one is opened in a modal
	 * background task, and an active one becomes the current folder.
	 */
	private final AdapterView.OnItemClickListener clickedHandler = new AdapterView.OnItemClickListener()
	{
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
			pwdbase.TPwdItem item = (pwdbase.TPwdItem)adapter.getItem(position);
			if (isMarkMode)
			{
				markItem(position, !adapter.mData.getSelected(position));
			}
	        else
			{
				data.setCurRecord(item);
	        	if (item.getParentItem() == null)
	        	{
					pwdbase.TPwdBase db = new pwdbase.TPwdBase(item);
					if (!db.getActive())
						new OpenDbTask().executeModal(db);
			        else
						g.app.setCurFolder(db);
	        	}
	        	else
	        	{
	        		// A folder is entered; any other item is opened for editing.
	        		if (item.getItemType() == pwdbase.piFolder)
	        			g.app.setCurFolder(new pwdbase.TPwdFolder(item));
		        	else
		        		addRecord(true);
	        	}
			}
        }
    };
    
	/**
	 * Only the first long press does anything: it turns on mark mode and marks that row. Returning
	 * true consumes the press, so no click follows.
	 */
	private final AdapterView.OnItemLongClickListener longClickedHandler = new AdapterView.OnItemLongClickListener()
	{
    	@Override
    	public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
    	{
    		if (!isMarkMode)
    		{
    			setMarkMode(true);
    			markItem(position, true);
    		}
	        return true;
    	}
    };

    /**
     * In the database list only one item stays marked, so the data view's selection is cleared
     * first and every row is redrawn, because another row may have lost its mark. Elsewhere only
     * the tapped row is rebound.
     */
    void markItem(int position, boolean checked)
	{
		if (isDbView)
			data.ClearSelection();
		adapter.mData.setSelected(position, checked);
		if (isDbView)
			adapter.notifyDataSetChanged();
		else
			invalidateRow(position);
		mainActivity.updateUI();
	}
    
	/**
	 * The editor state is static and created on first use. editMode goes both into it and into the
	 * data view's AddRecord call, which runs as a modal background task.
	 */
	public void addRecord(boolean editMode)
	{
		if (AddRecordActivity.RE == null)
			AddRecordActivity.RE = new AddRecordActivity.RecEditor();
		AddRecordActivity.RE.mEditMode = editMode;
		new AddRecordTask().executeModal(editMode);
	}
	
	/**
	 * Deletion runs off the UI thread. Mark mode is cancelled only when DeleteSelected returns
	 * true; on false the marks stay in place.
	 */
	public void deleteSelected()
	{
		class _Task extends g.ModalTask<Void, Void, Boolean>
		{
			@Override
			protected Boolean doInBackground(final Void... arg0)
			{
				return adapter.mData.DeleteSelected();
			}
			@Override
			protected void onPostExecute(final Boolean result)
			{
				if (result)
					mainActivity.cancelMark();
				super.onPostExecute(result);
			}
		}		
		new _Task().executeModal();
	}
	
	public void selectAll()
	{
		adapter.mData.SelectAll();
		adapter.notifyDataSetChanged();
		mainActivity.updateUI();
	}
	
	public void ensureRowVisible(int row)
	{
		g.ensureListRowVisible(this, row);		
	}
	
	/**
	 * Rebinds the row's existing view by passing it to getView as convertView, which updates it in
	 * place without a full notifyDataSetChanged. For an off-screen row getChildAt returns null, so
	 * getView builds a detached view and nothing visible changes.
	 */
	public void invalidateRow(int row)
	{
		View v = getChildAt(row - getFirstVisiblePosition());
		getAdapter().getView(row, v, this);
	}
	
	public void update(pwdmgrapp.TDataViewUpdateReason reason)
	{
		// urAll and urData rebuild the list for the current folder; urAll also drops cached icons
		// first. Other reasons only adjust the highlight and selection below.
		if (reason.equals(pwdmgrapp.TDataViewUpdateReason.urAll) || reason.equals(pwdmgrapp.TDataViewUpdateReason.urData))
		{
			if (reason.equals(pwdmgrapp.TDataViewUpdateReason.urAll))
				g.iconCache.clear();
			
			// Rows being rebuilt jump straight to their final drawable state instead of animating
			// from the old one.
			ViewCompat.jumpDrawablesToCurrentState(this);
			pwdbase.TPwdFolder curfolder = g.app.getCurFolder();
			// If the folder changed, this also cancels the search. If mIsSearch is still set
			// afterwards, the stored query is run again and the rest is skipped.
			adapter.setCurFolder(curfolder);
			
			if (adapter.mIsSearch)
			{
				doSearch(mSearchParams.getText());
				return;
			}
			
			if (navadapter != null)
			{
				navadapter.update(curfolder);
				updateBackButton();
			}
			
			isDbView = curfolder == null;
			// With no databases the list is swapped for the database actions view
			isDbActions = isDbView && (data == null || data.getCount() == 0);
			if (isDbActions)
			{
				// The actions view takes the list's place in the parent with weight 1. If the list
				// has no parent yet, it is only hidden.
				ViewParent parent = getParent();
				if (mDbActionsView == null && parent != null)
				{
					mDbActionsView = new DatabaseActions(mainActivity).getView();
					((ViewGroup)parent).addView(mDbActionsView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				}
				if (FoldersView.this.getVisibility() == View.VISIBLE)
				{
					FoldersView.this.setVisibility(View.GONE);
					if (mDbActionsView != null)
						mDbActionsView.setVisibility(View.VISIBLE);
				}
				return;
			}
			else
			if (FoldersView.this.getVisibility() != View.VISIBLE)
			{
				FoldersView.this.setVisibility(View.VISIBLE);
				if (mDbActionsView != null)
					mDbActionsView.setVisibility(View.GONE);
			}
		}
		
		// Search results do not track the current record or the highlight.
		if (adapter.mIsSearch)
			return;

		pwdbase.TPwdItem curItem = data.getCurRecord();
		// The highlight is dropped when a full refresh leaves no current record, or when a
		// selection change moves the current record away from the highlighted item.
		if ((reason.equals(pwdmgrapp.TDataViewUpdateReason.urAll) && curItem == null) || (reason.equals(pwdmgrapp.TDataViewUpdateReason.urSelection) && system.Pointer(curItem) != system.Pointer(g.highlightItem)))
			g.highlightItem = null;
	
    	// If the list's selected row already holds the current record, it only needs scrolling
    	// into view.
    	int curpos = FoldersView.this.getSelectedItemPosition();
    	pwdbase.TPwdItem listItem = (curpos != AdapterView.INVALID_POSITION) ? (pwdbase.TPwdItem)adapter.getItem(curpos) : null;
    	if (system.Pointer(curItem) == system.Pointer(listItem))
    	{
    		FoldersView.this.ensureRowVisible(curpos);
    		return;
    	}
		
		// A pointer of 0 stands for no current record, which clears the list selection. Otherwise
		// the list scrolls to the record's index in the data view.
		if (system.Pointer(curItem) == 0)
			FoldersView.this.setSelection(AdapterView.INVALID_POSITION);
		else
			FoldersView.this.ensureRowVisible(data.IndexOf(system.Pointer(curItem)));
	}
	
	/**
	 * Up stays enabled in mark mode or whenever a folder is open. It is disabled only on the
	 * database list outside mark mode.
	 */
	private void updateBackButton()
	{
		if (navadapter == null)
			return;
		
		boolean enable = isMarkMode || g.app.getCurFolder() != null;
		navadapter.actionbar.setDisplayHomeAsUpEnabled(enable);
		navadapter.actionbar.setHomeButtonEnabled(enable);
	}
	
	/**
	 * The options menu is rebuilt so its actions follow the mode. Disabling the spinner is posted
	 * to the UI handler, so it runs after this call returns.
	 */
	public void setMarkMode(boolean mode)
	{
		isMarkMode = mode;
		if (mode)
		{
			// Search results keep their own marks, so both views start unmarked.
			data.ClearSelection();
			adapter.mData.ClearSelection();
		}
		adapter.notifyDataSetChanged();
		mainActivity.supportInvalidateOptionsMenu();
		updateBackButton();
		g.uiThreadHandler.post(new Runnable()
		{
			public void run()
			{
				navadapter.navFolders.setEnabled(!isMarkMode);
			}
		});
	}
	
	/**
	 * params[0] is the edit flag from addRecord; the other AddRecord arguments are fixed.
	 */
	private static class AddRecordTask extends g.ModalTask<Boolean, Void, Void>
	{
    	@Override
    	protected Void doInBackground(Boolean... params)
    	{
    		pwdmgrapp.TDataView data = g.app.getDataView();
    		data.AddRecord(params[0], null, false, "", "");
			return null;
    	}
    }
	
	/**
	 * Opening the database runs in a modal background task, so the UI thread is not blocked.
	 */
	private static class OpenDbTask extends g.ModalTask<pwdbase.TPwdBase, Void, Void>
	{
    	@Override
    	protected Void doInBackground(final pwdbase.TPwdBase... params)
    	{
    		g.app.OpenDb(params[0]);
			return null;
    	}
    }
	
	/**
	 * Binds rows from mData. The detail columns are worked out once per field list and kept in
	 * mDetailFields, which every row bound from that list shares; mCurFieldsPtr records which list
	 * they were built for.
	 */
	private static class FoldersAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
	    pwdmgrapp.TDataView mData;
	    FoldersView mOwner;
	    pwdbase.TPwdFolder mCurFolder;
	    boolean mIsSearch;
        ArrayList<pwdbase.TPwdField> mDetailFields = new ArrayList<pwdbase.TPwdField>();
        long mCurFieldsPtr;
	    
	    /**
	     * Held in each row view's tag. fields_ptr and loadCount record the field list and the
	     * database load count that the row's detail TextViews were built for.
	     */
	    private class ItemInfo
	    {
	    	ImageView img;
	    	ImageView go;
	    	CheckBox chk;
	    	TextView title;
	    	LinearLayout details_view;
			ArrayList<TextView> details = new ArrayList<TextView>();
	    	long fields_ptr;
	    	boolean isDatabase;
	    	byte loadCount;
	    }
	    
	    public FoldersAdapter(Context context)
	    {
	        mInflater = LayoutInflater.from(context);
	    }
	    
	    /**
	     * Switching to the database list clears the detail fields, since database rows have no
	     * field list.
	     */
	    public void setCurFolder(pwdbase.TPwdFolder folder)
	    {
	    	if (system.Pointer(mCurFolder) != system.Pointer(folder))
	    		mOwner.mainActivity.cancelSearch();
	    	mCurFolder = folder;
	    	if (folder == null)
	    		mDetailFields.clear();
	    	notifyDataSetChanged();
	    }
	    
	    /**
	     * Outside search, the count is 0 until the adapter's folder matches the data view's
	     * current folder, so rows appear only after update() has called setCurFolder.
	     */
	    public int getCount()
	    {
	    	return mData != null && (mIsSearch || system.Pointer(mCurFolder) == system.Pointer(mData.getCurFolder())) ? mData.getCount() : 0;
	    }
	
	    /**
	     * A position past the end returns null, and getView then hands back the row unfilled.
	     */
	    public Object getItem(int position)
	    {
	    	if (position >= mData.getCount())
	    		return null;
	        return mData.getItems(position);
	    }
	
	    /**
	     * The item's native pointer serves as the row id, which hasStableIds declares constant for
	     * an item.
	     */
	    public long getItemId(int position)
	    {
	    	if (position >= mData.getCount())
	    		return 0;
	        return system.Pointer((system.TObject)getItem(position));        
	    }
	    
	    private TextView createDetail()
	    {
	    	TextView tv = new TextView(mOwner.getContext());
            TextViewCompat.setTextAppearance(tv, R.style.TextAppearance_AppCompat_Small);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            return tv;
	    }
	    
	    /**
	     * A new row is inflated with its child views cached in an ItemInfo tag; a recycled row
	     * reuses that tag.
	     */
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	FoldersView.FoldersAdapter.ItemInfo info;
	    	View view;
	    	
	    	if (convertView == null)
	    	{
	    		info = new ItemInfo();
		        view = mInflater.inflate(R.layout.record_item, parent, false);
		        info.img = (ImageView)view.findViewById(R.id.rec_item_img);
		        info.title = (TextView)view.findViewById(R.id.rec_item_title);
		        info.go = (ImageView)view.findViewById(R.id.rec_item_go);
		        g.setIconFilter(info.go, true, false);
		        info.chk = (CheckBox)view.findViewById(R.id.rec_item_chk);
		        info.details_view = (LinearLayout)view.findViewById(R.id.rec_item_details);
		        view.setTag(info);
	    	}
	    	else
	    	{
	        	info = (ItemInfo)convertView.getTag();
	        	view = convertView;
	    	}
        	
        	pwdbase.TPwdItem item = (pwdbase.TPwdItem)getItem(position);
	        if (item == null)
	        	return view;

        	pwdbase.TPwdField tf = null;
	    	pwdbase.TPwdFolder folder;
	        pwdbase.TPwdFieldsList flist = null;
        	
	        // An item with no parent item, such as a database, leaves flist null and loadCount 0,
	        // so fp is 0.
	        byte loadCount = 0;
	        ArrayList<TextView> views = info.details;
	        folder = item.getParentItem();
	        if (folder != null)
	        {
	        	flist = folder.getFields();
	        	tf = flist.getTitleField();
	        	loadCount = (byte)folder.getParentBase().getLoadCount();
	        }
	        
	        // Rebuild the detail columns when the field list or the database load changes
	        long fp = system.Pointer(flist);
	        // The mCurFieldsPtr check also fires when rows from another field list were bound
	        // since, as happens when search results mix folders.
	        if (info.fields_ptr != fp || info.loadCount != loadCount || mCurFieldsPtr != fp)
	        {
	        	pwdbase.TPwdField f;
	        	mCurFieldsPtr = fp;
	        	mDetailFields.clear();
        		info.fields_ptr = fp;
        		info.loadCount = loadCount;

	        	if (folder != null && folder.getParentBase().getActive())
	        	{
	        		TextView tv = createDetail();
		        	// The width divided by the text size gives about how many characters fit, and
		        	// every ten of them allow one column. For example, 1080 px / 36 px = 30,
		        	// giving 3 columns. A width of 0 before layout gives no columns.
		        	int maxFields = (int)((mOwner.getWidth()/tv.getTextSize()))/10;
		        	
	        		// Fields are taken in visible order until the limit is reached or
	        		// ByVisPosition returns null.
	        		for (int i = 0; i < flist.getCount(); i++)
	        		{
	        			if (mDetailFields.size() >= maxFields)
	        				break;	        			
	        			f = flist.ByVisPosition(i);
	        			if (f == null)
	        				break;
	        			// The title field and password fields are never shown as detail
	        			// columns.
	        			if (!f.equals(tf) && f.getFieldSubType() != pwdbase.fstPassword)
	        				mDetailFields.add(f);
	        		}	        		
		        }
	        	
	        	info.details_view.removeAllViews();
				info.details.clear();

	        	if (!mDetailFields.isEmpty())
        		{
		        	// The columns share the width equally, with 8 dp between them. Three columns
		        	// get weight 1/3 each.
		        	float weight = 1.0f/(float)mDetailFields.size();
			
	        		for (int i = 0; i < mDetailFields.size(); i++)
	        		{
	        			TextView tv = createDetail();
	        			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
	        			if (i != mDetailFields.size() - 1)
	        				lp.rightMargin = g.dp(8);
	        			info.details_view.addView(tv, lp);
	        			info.details.add(tv);
	        		}
        		}
	        }
        	
	    	if (mOwner.isMarkMode)
	    	{
	    		info.chk.setChecked(mData.getSelected(position));
	    		info.chk.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		info.chk.setVisibility(View.GONE);
	    		info.chk.setChecked(false);
	    	}
			
	    	int padding = 0;
	        // Folders default to -1, active databases use -2 and inactive databases use -3. A
	        // record's own index is clamped to 0 instead.
	        int iconIndex = -1;
	        
	        if (item.getItemType() == pwdbase.piFolder)
	        {
	        	boolean isdb = item.getParent() == null;
	        	pwdbase.TPwdFolder f = new pwdbase.TPwdFolder(item);
        		info.title.setText(f.getName());
        		TextViewCompat.setTextAppearance(info.title, R.style.FolderText);
            	if (!isdb)
            	{
            		iconIndex = f.getImageIndex() - 1;
		            if (iconIndex < 0)
		            	iconIndex = -1;
            	}
            	else
            	    iconIndex = f.getParentBase().getActive() ? -2 : -3;
            	info.go.setVisibility(View.VISIBLE);
            	padding = view.getPaddingLeft();
            	
            	// Database rows get double vertical padding. The first detail child is reused as a
            	// description view of up to six lines.
            	if (isdb)
                {
            		padding *= 2;
            		TextView descView;
            		if (info.details_view.getChildCount() == 0)
                    {
                        descView = createDetail();
                        descView.setMaxLines(6);
                        info.details_view.addView(descView);
                    }
                    else
                        descView = (TextView)info.details_view.getChildAt(0);

                    pwdbase.TPwdBase db = new pwdbase.TPwdBase(item);
                    String desc = db.getDescription();
                    double time = g.app.GetLastSyncTime(db);
                    // A sync time of 0 leaves the description as it is. Otherwise the last-sync
                    // line comes first and the description follows after a blank line.
                    if (time != 0)
                    {
                        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                        if (!desc.isEmpty())
                            desc = "\r\n\n" + desc;
                        desc = g.T(R.string.last_cloud_sync, df.format(system.TDateTime.toDate(time))) + desc;
                    }

                    descView.setText(desc);
                    // If both the sync line and the description are empty, the details area is
                    // hidden.
                    if (desc.isEmpty())
                        info.details_view.setVisibility(View.GONE);
                    else
                        info.details_view.setVisibility(View.VISIBLE);
                }
            	else
            		info.details_view.setVisibility(View.GONE);

				// Folder and database icons are centred vertically; record icons sit at the top.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)info.img.getLayoutParams();
				lp.gravity = Gravity.CENTER_VERTICAL;
	        }
	        else
			{
				pwdbase.TPwdPassword pwd = new pwdbase.TPwdPassword(item);
            	
				// A record that cannot be activated shows an empty title.
				boolean isactive = pwd.Activate(0);
				if (isactive)
				{
					if (tf != null)
						info.title.setText(tf.getAsString());
					else
						info.title.setText("");
					TextViewCompat.setTextAppearance(info.title, R.style.RecordText);
					iconIndex = pwd.getImageIndex() - 1;
					if (iconIndex < 0)
						iconIndex = 0;

					// In search results the first detail column shows the containing folder
					int detoffset = 0;
                    // In search results column 0 shows the record's folder in brackets, and column
                    // i shows field i-1. With three columns that is the folder, field 0 and field
                    // 1.
                    if (mIsSearch)
                        detoffset = 1;
					
					for (int i = 0; i < mDetailFields.size(); i++)
					{
						TextView tv = views.get(i);
                        if (i == 0 && mIsSearch)
                        {
                            pwdbase.TPwdFolder parentFolder = pwd.getParentItem();
                            tv.setText("[" + (parentFolder.getParent() == null ? g.T(R.string.root) : parentFolder.getName()) + "]");
                        }
                        else
                        {
                            pwdbase.TPwdField f = mDetailFields.get(i - detoffset);
                            tv.setText(g.app.GetFieldDisplayText(f));
                        }
					}
				}
				else
				{
					info.title.setText("");
				}

            	info.details_view.setVisibility(View.VISIBLE);
        		info.go.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)info.img.getLayoutParams();
				lp.gravity = Gravity.NO_GRAVITY;
			}
	        // The left padding is reused on the right. Vertical padding is 0 for records, the left
	        // padding for folders and twice that for databases.
	        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingLeft(), padding);
	        info.img.setImageBitmap(g.iconCache.getIcon(iconIndex, item.getParentBase().getId()));
	        g.iconCache.setIconFilter(info.img, iconIndex);

            // Rows other than the highlighted item get a transparent background; the highlighted
            // row's background is left as it is.
            if (!item.equals(g.highlightItem))
                view.setBackgroundColor(0);

	        return view;
	    }
	
	    public boolean hasStableIds()
	    {
	        return true;
	    }
	}
	
	/**
	 * Hands the refresh to a UI task so update() and updateUI() run on the main thread; done() is
	 * called once both have finished.
	 */
	private void doOnUpdateDataView(final pwdmgrapp.TDataView data, final pwdmgrapp.TDataViewUpdateReason reason)
	{
	    class UpdateView extends g.UiTask<pwdmgrapp.TDataViewUpdateReason, Void>
		{
    		@Override
        	public void runInMainThread(pwdmgrapp.TDataViewUpdateReason param)
    		{
    	   		FoldersView.this.update(param);
    	   		mainActivity.updateUI();
                done();
        	}
        }

        new UpdateView().execute(reason);
	}
	
	/**
	 * Fills the action-bar spinner. The closed spinner shows the database and folder names, and
	 * the drop-down lists the path from the current folder up to the app-name entry.
	 */
	private class NavAdapter extends BaseAdapter
	{
		private final LayoutInflater inflaterBar;
		ArrayList<NavItem> items;
		Spinner navFolders;
		ActionBar actionbar;
		FoldersView mFoldersView;
		
		public NavAdapter(Context context, FoldersView owner)
		{
			mFoldersView = owner;
			actionbar = ((BaseActivity)context).getSupportActionBar();
		    inflaterBar = LayoutInflater.from(actionbar.getThemedContext());
		    items = new ArrayList<NavItem>();
		    
			final View v = inflaterBar.inflate(R.layout.nav_bar, null);
			navFolders = (Spinner)v.findViewById(R.id.spNavFolders);
			navFolders.setAdapter(this);
			navFolders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Picking an entry opens its folder; the app-name entry has a null folder and
					// leads back to the database list.
					NavItem item = items.get(position);
					g.app.setCurFolder(item.folder);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
			
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionbar.setCustomView(v, lp);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayShowCustomEnabled(true);
		}

		class NavCache
		{
			TextView folderName;
			ImageView folderImage;
		}
		
		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}
	
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}
			
		@Override
		public int getCount()
		{	
			return items.size();
		}
		
		/**
		 * The closed view ignores position and always describes the current folder, or the
		 * database list when none is open. In search mode the subtitle shows the search-results
		 * string instead. The spinner is disabled while the database list is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
		        convertView = inflaterBar.inflate(R.layout.nav_item_sel, parent, false);
	        
			TextView title = (TextView)convertView.findViewById(R.id.title);
			TextView subtitle = (TextView)convertView.findViewById(R.id.folder_name);
			
			pwdbase.TPwdFolder folder = g.app.getCurFolder();
			String stsubtitle;
			if (folder == null)
			{
				title.setText(pwdmgrapp.getAppName());
				stsubtitle = g.T(R.string.databases);
			}
			else
			{
				title.setText(folder.getParentBase().getName());
				if (folder.getParent() == null)
					stsubtitle = g.T(R.string.root);
				else
					stsubtitle = folder.getName();
			}
			subtitle.setText(mFoldersView.adapter.mIsSearch ? g.T(R.string.search_results) : stsubtitle);

			parent.setEnabled(folder != null);
			
			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			NavCache cache;
			if (convertView == null)
			{
		        convertView = inflaterBar.inflate(R.layout.nav_item, parent, false);
		        cache = new NavCache();
		        convertView.setTag(cache);
		        cache.folderName = (TextView)convertView.findViewById(R.id.folder_name);
		        cache.folderImage = (ImageView)convertView.findViewById(R.id.folder_img);
		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cache.folderImage.getLayoutParams();
		        lp.width = (int)cache.folderName.getTextSize(); 
		        lp.height = lp.width;
			}
			else
				cache = (NavCache)convertView.getTag();
				
			cache.folderName.setText(items.get(position).text);
			pwdbase.TPwdFolder folder = items.get(position).folder;
			if (folder == null)
			{
				cache.folderImage.setImageResource(R.mipmap.ic_launcher);
				g.setIconFilter(cache.folderImage, false, true);
			}
    		else
    		{
				// Unlike list rows, any index of 0 or less falls back to -2 for a root folder and
				// -1 for others.
				int index = folder.getImageIndex() - 1;
				if (index <= 0)
					index = folder.getParent() == null ? -2 : -1;
    			Bitmap img = g.iconCache.getIcon(index, folder.getParentBase().getId()); 
    			cache.folderImage.setImageBitmap(img);
    			g.setIconFilter(cache.folderImage, g.iconCache.isStdIcon(index), true);
    		}
			// Indent each nesting level
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cache.folderImage.getLayoutParams();
			// Each position adds 12 dp of indent: position 0 gets 8 dp and position 2 gets 32 dp.
			lp.leftMargin = g.dp(8) + position*g.dp(12);
			
	        return convertView;
		}
		
		/**
		 * Walks up through parent items from the current folder. For folder C inside B inside root
		 * A this gives C, B, A, then the app-name entry; a null folder leaves just the app-name
		 * entry.
		 */
		public void update(pwdbase.TPwdFolder folder)
		{
			items.clear();
			
			while (folder != null)
			{
				NavItem item = new NavItem();
				item.folder = folder;
				item.text = item.folder.getName();
				items.add(item);
				folder = folder.getParentItem();	
			}
			
			NavItem item = new NavItem();
			item.text = pwdmgrapp.getAppName();
			items.add(item);
			notifyDataSetChanged();

			// The closed spinner is put back on the first entry, which is the current folder, or
			// the app-name entry when no folder is open.
			navFolders.setSelection(0);
		}
	}

}
