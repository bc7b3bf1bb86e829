/*
 * Base activity for the app's screens. In onCreate it applies the dark theme from shared
 * preferences, reads whether the theme marks a dialog, and sets up the action bar, the event bus
 * and the preference listener; onDestroy undoes the registrations. Dialog activities get their
 * content wrapped with a title row and a button bar built from the options menu, while others can
 * add a bottom split toolbar on narrow screens. A background thread can open an activity through
 * showFromBackground, and that activity hands back an Intent with signalIntentResult, matched by
 * the task id carried in the "uiTaskId" extra. Helpers walk the view tree to find edits, wire
 * Enter to the first menu action, and put labels beside edits on wide screens.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.preference.PreferenceManager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity implements ActivityManager.Interface,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Callback for enumChildViews: STOP ends the whole walk, SKIP visits the next sibling without
     * entering this view's children, CONTINUE goes on into them.
     */
    public interface OnEnumView {
        public static final int RESULT_STOP = 0;
        public static final int RESULT_CONTINUE = 1;
		public static final int RESULT_SKIP = 2;

        public int enumView(View v);
    }

    /**
     * The assertion keeps this off the UI thread. The task is registered in mTasks before execute,
     * so the started activity can find it by id through signalIntentResult; whatever execute
     * returns is handed back to the caller.
     */
    public static Intent showFromBackground(Intent intent) {
		if (g.debug)
			g.ASSERT (!g.isUiThread());
		ShowFromBgTask task = new ShowFromBgTask();
		synchronized (mTasks) {
			mTasks.add(task);
		}

		intent = task.execute(intent);

		synchronized (mTasks) {
			// The task is removed by id once execute returns, so later signals with that id find
			// nothing.
			for (int i=mTasks.size()-1; i>=0; i--)
				if (mTasks.get(i).getId() == task.getId()) {
					mTasks.remove(i);
					break;
				}
		}

		return intent;
	}

	/**
	 * Called on the activity that runTask started. mUiTaskId came from the "uiTaskId" extra in
	 * onCreate; if no registered task has that id (for example when the activity was opened
	 * normally), nothing happens.
	 */
	public void signalIntentResult(Intent intent) {
		synchronized (mTasks) {
			for (int i=mTasks.size()-1; i>=0; i--)
				if (mTasks.get(i).getId() == mUiTaskId) {
					mTasks.get(i).done(intent);
					break;
				}
		}
	}

	/**
	 * runInMainThread stamps the intent with this task's id, then starts it from the current
	 * activity.
	 */
	private static class ShowFromBgTask extends g.UiTask<Intent, Intent> {
		@Override
		protected void runInMainThread(Intent intent) {
			intent.putExtra("uiTaskId", getId());
			g.curActivity.startActivity(intent);
		}
	}

	public boolean isAppRestarted(Bundle savedInstanceState) {
		return ActivityManager.isAppRestarted(this, savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set only by finish() below. The activity finishes at once and skips all setup, so
		// mManager stays null; onResume and onDestroy check for null for this reason.
		if (getIntent().getBooleanExtra("dummyActivity", false)) {
			super.onCreate(savedInstanceState);
			super.finish();
			return;
		}

		// force the overflow menu into the action bar
		try {
			// On API 25 and lower, the hidden sHasPermanentMenuKey flag is cleared by reflection.
			// A missing field is ignored silently, and any other failure is only printed.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			}
		} catch (NoSuchFieldException e) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no extra, the current value (0 on a fresh instance) is kept.
		mUiTaskId = getIntent().getIntExtra("uiTaskId", mUiTaskId);
		mIsFirstStart = savedInstanceState == null;

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		// Only the value "dark" changes the theme. mOriginalThemeId holds the theme last passed to
		// setTheme. The two dialog themes map to their dark variants, and any other theme becomes
		// AppThemeDark.
		String theme = mPrefs.getString("pref_theme", "");
		int themeId = mOriginalThemeId;
		if (theme.equals("dark"))
		{
			if (themeId == R.style.Theme_ActivityDialog)
				themeId = R.style.Theme_ActivityDialog_Dark;
			else if (themeId == R.style.Theme_ActivityDialogWhenLarge)
				themeId = R.style.Theme_ActivityDialogWhenLarge_Dark;
			else
				themeId = R.style.AppThemeDark;
		}

		// The override of setTheme also records the new id in mOriginalThemeId.
		if (themeId != mOriginalThemeId)
			setTheme(themeId);

		{
			// windowNoTitle marks dialog activities
			TypedArray a = obtainStyledAttributes(R.styleable.AppCompatTheme);
			mIsDialog = a.getBoolean(R.styleable.AppCompatTheme_windowNoTitle, false);
			a.recycle();
		}

		// Needs mIsDialog from the step above. Dialogs start out not finishing on an outside
		// touch; for other activities this call returns early.
		cancelWhenClickOutside(false);

		super.onCreate(savedInstanceState);

		mManager = ActivityManager.newIntance (this, savedInstanceState);

		g.initDisplaySettings();

		bus.register(this);

		// Subclasses may change this after super.onCreate. 0 means no main menu, and a negative
		// value keeps the menu without inflating a resource (see onCreateOptionsMenu).
		mMainMenuResId = R.menu.dialog_menu;
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			{
				// a temporary custom view gives access to the underlying toolbar
				TextView dummyView = new TextView(this);
				mActionBar.setCustomView (dummyView);
				mActionBar.setDisplayShowCustomEnabled(true);
				// The cast relies on the custom view's parent being the support Toolbar. The
				// custom view is removed right after, so only the inset and up-button settings
				// remain.
				Toolbar toolbar = (Toolbar) dummyView.getParent();
				mActionBar.setCustomView (null);
				mActionBar.setDisplayShowCustomEnabled(false);
				toolbar.setContentInsetStartWithNavigation(0);
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
			}
		}

		// Posting delays setHandlers until the current message ends, so a subclass's onCreate has
		// finished and its views exist.
		g.uiThreadHandler.post(new Runnable() { public void run() { setHandlers(); } });
	}

	@Override
	public void setTheme(int resid) {
		mOriginalThemeId = resid;
		super.setTheme(resid);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated without a parent and passed to setContentView(View), which wraps
		// it and also wires edit actions.
		if (mIsDialog)
			setContentView(getLayoutInflater().inflate(layoutResID, null));

		else {
			super.setContentView(layoutResID);
			handleEditActions(getContentView());
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// alertTitle exists only in the dialog title row, so this only has an effect for dialogs.
		TextView alertTitle = findViewById(R.id.alertTitle);
		if (alertTitle != null)
			alertTitle.setText(title);
		super.onTitleChanged(title, color);
	}

	@Override
	public void setContentView(View view) {
		if (mIsDialog) {
			// Vertical stack: title row (weight 0), content (weight 1, takes the free space),
			// button bar (weight 0).
			LinearLayout panel = new LinearLayout(this);
			panel.setOrientation(LinearLayout.VERTICAL);

			View v = getLayoutInflater().inflate(R.layout.dialog_title, panel, false);
			v.findViewById(android.R.id.icon).setVisibility(View.GONE);
			panel.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

			panel.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			panel.addView(createDialogButtons(panel), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

			super.setContentView (panel);

			// Padding is set after the view is added and overrides its own top and bottom padding.
			view.setPadding (view.getPaddingLeft(), g.dp(12), view.getPaddingRight(), 0);
		} else
			super.setContentView (view);

		handleEditActions (getContentView());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read by finish() to decide whether to start the dummy activity.
		mIsStateSaved = true;
		mManager.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (mManager != null) {
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mManager.destroyed();
			bus.unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back, up navigation, needCloseForm and the dialog Cancel button all route here, so each
		// leaves the result as RESULT_CANCELED.
		mResult = RESULT_CANCELED;
		super.onBackPressed();
	}

	@Override
	public ActivityManager getManager() {
		return mManager;
	}

	@Override
	protected void onResume() {
		if (mManager != null)
			mManager.activated();

		super.onResume();

		if (mManager == null)
			return;

		// mIsFirstStart is true only when there was no saved state, so a restored activity keeps
		// its keyboard state.
		if (mIsFirstStart) {
			mIsFirstStart = false;

			if (mAutoKeyboard) {
				View v = getCurrentFocus();
				// If the focused view is not an enabled EditText, the first visible enabled one is
				// searched for; null means none exists and nothing is focused.
				if (!isEditableView(v))
					v = getFirstEditableView();

				if (v != null) {
					v.requestFocus();

					if (!isHardwareKeyboard())
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}

			} else {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A theme change recreates the activity so onCreate applies the new style.
		if (key.equals("pref_theme")) {
			recreate();
		}
	}

	/**
	 * Recreating after a purchase rebuilds the screen, for example dropping premium banners.
	 */
	@Subscribe
	public void onPurchaseComplete(PurchaseActivity.PurchaseComplete event) {
		recreate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mMainMenu is also what findMenuItem and the dialog buttons read.
		if (mMainMenuResId == 0)
			mMainMenu = null;
		else {
			mMainMenu = menu;
			if (mMainMenuResId > 0)
				getMenuInflater().inflate(mMainMenuResId, menu);
		}

		// In split mode the bottom menu lives in its own toolbar; otherwise it is inflated into
		// the main menu and shares it.
		if (mBottomMenuResId == 0)
			mBottomMenu = null;
		else if (mIsSplitActionBar) {
			mBottomMenu = mBottomToolbar.getMenu();
			mBottomMenu.clear();
			mBottomToolbar.inflateMenu(mBottomMenuResId);
			if (mBottomMenu.size() == 1) {
				// pad a single item with a disabled placeholder
				MenuItem empty = mBottomMenu.add(Menu.NONE, -1, Menu.NONE, "");
				empty.setEnabled(false);
				MenuItemCompat.setShowAsAction(empty, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			// Bottom toolbar clicks use the same handler as action bar items.
			mBottomToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					return onOptionsItemSelected(menuItem);
				}
			});
		} else {
			mBottomMenu = mMainMenu;
			getMenuInflater().inflate(mBottomMenuResId, mMainMenu);
		}

		// updateUI runs once menus exist, so subclasses can enable or hide items there.
		updateUI();
		return true;
	}

	@Override
	public void supportInvalidateOptionsMenu() {
		super.supportInvalidateOptionsMenu();
		// Only after the buttons exist: they are rebuilt so their labels and enabled state follow
		// the menu.
		if (mIsDialog && mDialogButtons != null)
			createDialogButtons(null);
	}

	@Override
	public void finish() {
		super.finish();
		// The started BaseActivity carries the dummyActivity extra, which onCreate checks before
		// any other setup.
		if (mIsDialog && mIsStateSaved) {
			// start a dummy activity that finishes immediately
			Intent intent = new Intent(getApplicationContext(), BaseActivity.class);
			intent.putExtra("dummyActivity", true);
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch and key event is reported to g.app before normal dispatch.
		g.app.ReportActivity();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		g.app.ReportActivity();
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Stores the result and closes the activity; onBackPressed overwrites it with RESULT_CANCELED.
	 */
	public void setModalResult(int result) {
		mResult = result;
		finish();
	}

	/**
	 * Hook run once, posted from onCreate.
	 */
	protected void setHandlers() {
	}

	/**
	 * Hook called at the end of each onCreateOptionsMenu.
	 */
	public void updateUI() {
	}

	public void setSubtitle(CharSequence subtitle) {
		if (mActionBar != null)
			mActionBar.setSubtitle(subtitle);
	}

	public ImageView getIconView() {
		return (ImageView) findViewById(android.R.id.icon);
	}

	protected ViewGroup getContentView() {
		View content = getWindow().getDecorView().findViewById(android.R.id.content);
		g.ASSERT (content instanceof ViewGroup);
		return (ViewGroup) content;
	}

	/**
	 * Must follow setContentView: the content's first child must be a vertical LinearLayout. A
	 * lone existing child gets weight 1 and height 0, so the toolbar sits below it. Screens under
	 * 480dp wide (e.g. 400dp) use the split toolbar; wider ones hide it, and onCreateOptionsMenu
	 * puts the bottom items in the action bar.
	 */
	protected void createBottomToolbar(int menuId) {
		mBottomMenuResId = menuId;
		ViewGroup content = getContentView();
		g.ASSERT(content.getChildCount() > 0);
		View child = content.getChildAt(0);
		g.ASSERT(child instanceof LinearLayout);
		LinearLayout parent = (LinearLayout) child;
		g.ASSERT (parent.getOrientation() == LinearLayout.VERTICAL);
		if (parent.getChildCount() == 1) {
			// the only existing child takes the remaining space
			child = parent.getChildAt(0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
			params.weight = 1;
			params.height = 0;
			child.setLayoutParams(params);
		}
		mBottomToolbar = new SplitToolbar(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, g.getThemeInt(R.attr.actionBarSize));
		parent.addView(mBottomToolbar, params);

		mIsSplitActionBar = g.screenWidthDP < 480;
		if (!mIsSplitActionBar)
			mBottomToolbar.setVisibility(View.GONE);
	}

	/**
	 * For premium users the placeholder is removed from its parent and false is returned;
	 * otherwise the banner is inflated into it, its button opens the purchase screen, and true is
	 * returned.
	 */
	protected boolean addPremiumBanner(View parent) {
		ViewGroup p = (ViewGroup)parent;
		g.ASSERT (p != null);

		if (g.isPremium()) {
			ViewGroup g = (ViewGroup) p.getParent();
			g.removeView(p);
			return false;
		}

		View v = getLayoutInflater().inflate(R.layout.premium_feature, p);
		v.findViewById(R.id.btPurchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchaseActivity.show();
			}
		});
		return true;
	}

	protected void alignEdits() {
		alignEdits(getContentView());
	}

	/**
	 * Only acts when the state changes. mutate() keeps the alpha change off other users of the
	 * same drawable; 64 of 255 dims the icon to about a quarter.
	 */
	public void setMenuEnabled(int menuItemId, boolean enabled) {
		MenuItem item = findMenuItem(menuItemId);
		if (item != null && item.isEnabled() != enabled) {
			item.setEnabled(enabled);
			Drawable icon = item.getIcon();
			if (icon != null) {
				icon.mutate();
				if (enabled)
					icon.setAlpha(255);
				else
					icon.setAlpha(64);
			}
		}
	}

	/**
	 * The main menu is searched first; when not split, the bottom menu is the same object.
	 */
	public MenuItem findMenuItem(int menuItemId) {
		MenuItem item = null;

		if (mMainMenu != null)
			item = mMainMenu.findItem(menuItemId);

		if (item == null && mBottomMenu != null)
			item = mBottomMenu.findItem(menuItemId);

		return item;
	}

	public void setMenuVisible(int menuItemId, boolean visible) {
		MenuItem item = findMenuItem(menuItemId);
		if (item != null && item.isVisible() != visible)
			item.setVisible(visible);
	}

	public void cancelWhenClickOutside (boolean cancel) {
		if (!mIsDialog)
			return;

		setFinishOnTouchOutside(cancel);
	}

	void needCloseForm() {
		onBackPressed();
	}

	/**
	 * The bar is inflated once and reused. Calling onCreateOptionsMenu on a throwaway PopupMenu
	 * menu makes mMainMenu point at that menu. Up to three buttons: with Cancel shown, at most two
	 * items. Item i goes to button i+1, and Cancel takes the slot after the last item.
	 */
	private View createDialogButtons(ViewGroup parent) {
		if (mDialogButtons == null)
			mDialogButtons = getLayoutInflater().inflate(R.layout.dialog_buttons_bar, parent, false);

		mDialogButtons.findViewById(android.R.id.button3).setVisibility(View.GONE);

		int buttonId = android.R.id.button1;

		if (mMainMenuResId != 0) {
			Menu menu = new PopupMenu(this, mDialogButtons).getMenu();
			onCreateOptionsMenu(menu);
			if (mMainMenu != null && mMainMenu.size() > 0) {
				int[] ids = new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3};
				int size = mMainMenu.size();
				// Example with Cancel: 1 item gives button1 for the item and button2 for Cancel; 2
				// items fill button1 and button2 with Cancel on button3; 3 items are cut to 2.
				int maxSize = ids.length - (mShowCancelButton ? 1 : 0);
				if (size > maxSize)
					size = maxSize;

				for (int i = 0; i < size; i++) {

					if (mShowCancelButton)
						buttonId = ids[i + 1];

					MenuItem item = mMainMenu.getItem(i);
					Button b = (Button) mDialogButtons.findViewById(ids[i]);
					String title = item.getTitle().toString();
					// In the default dialog menu a first item titled Save is labelled OK.
					if (i == 0 && mMainMenuResId == R.menu.dialog_menu && title.equals(g.T(R.string.save)))
						b.setText(android.R.string.ok);
					else
						b.setText(title);
					// The tag keeps the menu item so the shared click handler can pass it to
					// onMenuItemSelected.
					b.setTag(item);
					b.setVisibility(View.VISIBLE);
					b.setEnabled(item.isEnabled());
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onMenuItemSelected(0, (MenuItem) v.getTag());
						}
					});
				}
			}
		}

		if (mShowCancelButton) {
			// With no items, Cancel stays on button1 and button2 is hidden.
			if (buttonId == android.R.id.button1)
				mDialogButtons.findViewById(android.R.id.button2).setVisibility(View.GONE);
			Button b = (Button) mDialogButtons.findViewById(buttonId);
			b.setText(android.R.string.cancel);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		return mDialogButtons;
	}

	/**
	 * Only EditTexts whose IME action is Done get the listener. Enter or Done hides the keyboard
	 * and runs the first main-menu item; with no items it returns false, so default handling
	 * continues.
	 */
	protected void handleEditActions(ViewGroup content) {
		enumChildViews (content, new OnEnumView() {
			@Override
			public int enumView(View child) {
				if (child instanceof EditText) {
					EditText edit = (EditText) child;
					if ((edit.getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)
						edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// treat enter key as a 'default' action for the dialog
								boolean handled = false;
								if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
									if (mMainMenu != null && mMainMenu.size() > 0) {
										hideKeyboard();
										onOptionsItemSelected(mMainMenu.getItem(0));
										handled = true;
									}
								}
								return handled;
							}
						});
				}
				// CONTINUE lets every nested EditText be reached.
				return OnEnumView.RESULT_CONTINUE;
			}
		});
	}

	private int mOriginalThemeId;
	protected Menu mMainMenu;
	/**
	 * 0 disables the main menu; a positive value is inflated in onCreateOptionsMenu.
	 */
	protected int mMainMenuResId;
	protected int mBottomMenuResId;
	protected boolean mIsDialog;
	/**
	 * When true, the first start focuses an edit and shows the soft keyboard; when false, the
	 * keyboard is hidden.
	 */
	protected boolean mAutoKeyboard = true;
	/**
	 * Adds a Cancel button to the dialog bar and lowers the menu button limit from three to two.
	 */
	protected boolean mShowCancelButton = true;
	protected int mResult = RESULT_OK;
	protected ActionBar mActionBar;
	protected SharedPreferences mPrefs;

	/**
	 * Id of the background task that started this activity; 0 when there was none.
	 */
	private int mUiTaskId;
	private boolean mIsFirstStart;
	private boolean mIsStateSaved;
	private View mDialogButtons;

	protected Menu mBottomMenu;
	protected SplitToolbar mBottomToolbar;
	private boolean mIsSplitActionBar;

	/**
	 * Shared by all threads calling showFromBackground and by signalIntentResult; every access
	 * synchronizes on the list itself.
	 */
	private static final ArrayList<ShowFromBgTask> mTasks = new ArrayList<ShowFromBgTask>();

	protected ActivityManager mManager;
	protected static Bus bus = g.bus;

	/**
	 * A null view fails the instanceof test and gives false.
	 */
	private boolean isEditableView (View v) {
		return (v instanceof EditText) && v.isEnabled();
	}

	/**
	 * Depth-first search; invisible views are skipped along with their children. Returns null when
	 * no enabled EditText is found.
	 */
	private View getFirstEditableView() {
		class _Enum implements OnEnumView {

			@Override
			public int enumView(View view) {
				if (view.getVisibility() != View.VISIBLE)
					return RESULT_SKIP;

				if (isEditableView(view)) {
					result = view;
					return RESULT_STOP;
				}
				return RESULT_CONTINUE;
			}

			View result;
		}

		_Enum enumerator = new _Enum();
		enumChildViews(getContentView(), enumerator);
		return enumerator.result;
	}

    /**
     * Static, so it reads display metrics from g.curActivity. Inside a vertical LinearLayout each
     * direct child goes to align and is not scanned further; elsewhere ViewGroups are scanned
     * recursively.
     */
    public static void alignEdits(ViewGroup parent) {
		final DisplayMetrics dm = g.curActivity.getResources().getDisplayMetrics();

		class _Scanner {
			// put label and edit side by side when the screen is wide enough
			boolean scan (ViewGroup parent, boolean parentIsVertical) {
				if (!parentIsVertical && (parent instanceof LinearLayout) && ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL)
					parentIsVertical = true;

				for (int i = 0, size = parent.getChildCount(); i < size; i++) {
					View v = parent.getChildAt(i);
					if (parentIsVertical)
						align(v);

					else if (v instanceof ViewGroup) {
						if (scan ((ViewGroup) v, false))
							return true;
					}
				}

				return false;
			}

			/**
			 * Only a vertical LinearLayout with exactly two children (label, then edit) is
			 * changed.
			 */
			void align(View view) {
				if (!(view instanceof LinearLayout))
					return;

				LinearLayout layout = (LinearLayout) view;
				if (layout.getOrientation() != LinearLayout.VERTICAL || layout.getChildCount() != 2)
					return;

				View label = layout.getChildAt(0);
				View edit = layout.getChildAt(1);
				float fontSize;
				if (edit instanceof TextView)
					fontSize = ((TextView)edit).getTextSize();
				else {
					fontSize = edit.getHeight();
					if (fontSize == 0)
						fontSize = g.dp(18);
				}

				// Example: 1080px wide at 36px text is 30 letters, so k stays 0.7 (21 ≥ 17) and
				// the label weight is 0.3. At 24 letters, 24 × 0.7 = 16.8 < 17, so k = 17/24 ≈
				// 0.708. Under 24 letters (e.g. 48px text: 22.5) the layout is left unchanged.
				float screenWidthInLetters = dm.widthPixels / fontSize;
				if (screenWidthInLetters < 24)
					return;

				float k = 0.7f; // minimal edit width as a share of the screen
				if (screenWidthInLetters * k < 17) // at least 17 letters for the edit
					k = 17 / screenWidthInLetters;

				float labelWeight = 1 - k;

				int deltaTop = -1;

				// Half the difference in text size plus vertical padding. Example: edit 48+20+20 =
				// 88, label 36+0+0 = 36, giving (88−36)/2 = 26 as the label's top margin. It stays
				// −1 when either view is not a TextView.
				if (label instanceof TextView && edit instanceof TextView)
					deltaTop = (int) (((TextView)edit).getTextSize() + edit.getPaddingTop() + edit.getPaddingBottom() -
								((TextView)label).getTextSize() - label.getPaddingTop() - label.getPaddingBottom()) / 2;

				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setBaselineAligned(false);

				// align label with the edit
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, labelWeight);
				labelParams.rightMargin = g.dp(8);
				// Positive: the label is pushed down. Negative: the label is centered and the edit
				// is pushed down by the amount. Zero: neither is changed.
				if (deltaTop > 0)
					labelParams.topMargin = deltaTop;
				else if (deltaTop < 0)
					labelParams.gravity = Gravity.CENTER_VERTICAL;

				LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, k);
				if (deltaTop < 0)
					editParams.topMargin = -deltaTop;

				label.setLayoutParams(labelParams);
				edit.setLayoutParams(editParams);
			}
		}

		new _Scanner().scan(parent, false);
    }

    /**
     * The window token comes from the focused view, or from a new unattached View when nothing is
     * focused.
     */
    public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (imm == null)
			return;

		View view = getCurrentFocus();
		if (view == null)
			view = new View(this);

		imm.hideSoftInputFromWindow (view.getWindowToken(), 0);
	}

	/**
	 * True for a QWERTY keyboard or when a hardware keyboard is not hidden.
	 */
	public boolean isHardwareKeyboard() {
		Configuration config = getResources().getConfiguration();
		return (config.keyboard == Configuration.KEYBOARD_QWERTY || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
	}

	/**
	 * Pre-order, depth-first walk; the parent itself is not passed to the callback. Returns false
	 * when a callback returned STOP, and true when the walk completed.
	 */
	boolean enumChildViews(final ViewGroup parent, OnEnumView onEnumView) {

		class _Scanner {
			boolean scan(ViewGroup parent) {
				for (int i=0, size=parent.getChildCount(); i<size; i++) {
					View child = parent.getChildAt(i);
					int result = onEnumView.enumView (child);
					if (result == OnEnumView.RESULT_STOP)
						return false;
					if (result == OnEnumView.RESULT_SKIP)
						continue;
					if ((child instanceof ViewGroup) && !scan ((ViewGroup) child))
						return false;
				}
				return true;
			}
		}

		return new _Scanner().scan(parent);
	}
}
