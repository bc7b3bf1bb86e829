/*
 * A spinner whose adapter puts a blank placeholder row at spinner position 0, ahead of the
 * caller's items, so every public index (setItemIndex, getItemIndex and the positions passed to
 * the caller's listener) is one less than the spinner's own position, and -1 means nothing is
 * chosen. Items live in a ComboBoxItemList that notifies the adapter on each change. In editable
 * mode the adapter returns one shared EditText as the shown view, and typing goes through setText,
 * which selects a case-insensitive match or the placeholder. The layout overrides keep that
 * EditText from being removed or duplicated during layout, and read-only mode blocks the
 * drop-down.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

import pas.classes;
import pas.system;

public class ComboBox extends AppCompatSpinner {

    /**
     * Shared with the adapter, whose constructor stores itself in mItems.mAdapter; the field
     * initializer runs before init(), so the list exists when the adapter is built.
     */
    private final ComboBoxItemList mItems = new ComboBoxItemList();
    private OnChangeListener mOnChnageListener;
    private String mText = "";
    /**
     * Raw spinner position, placeholder included; starting at 0 means an initial selection of the
     * placeholder does not fire changed().
     */
    private int mLastSelection = 0;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private boolean mReadOnly;
    /**
     * Drop-down width saved when read-only is switched on and restored when it is switched off.
     */
    private int mOldDropDownWidth;
    private boolean mIsEditable;
    private EditText mEditText;
    /**
     * True only while onLayout runs, so removeAllViewsInLayout can tell layout-time clears from
     * explicit ones.
     */
    private boolean mInLayout;

    public ComboBox(Context context) {
        super(context);
        init();
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAdapter(new ComboBoxAdapter(getContext(), this));
        // The internal listener is registered with super because this class's own
        // setOnItemSelectedListener only stores the caller's listener, which this one then
        // forwards to.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shifted by one so the placeholder reports as -1 and the first real item as 0.
                if (mOnItemSelectedListener != null)
                    mOnItemSelectedListener.onItemSelected(parent, view, position - 1, id);
                if (mLastSelection != position) {
                    mLastSelection = position;
                    changed();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mOnItemSelectedListener != null)
                    mOnItemSelectedListener.onNothingSelected(parent);
                // Unlike onItemSelected, this always reports a change, without comparing
                // positions.
                changed();
            }
        });
    }

    public ComboBoxItemList getItems() {
        return mItems;
    }

    public boolean getReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        if (mReadOnly == readOnly)
            return;
        mReadOnly = readOnly;
        // A zero drop-down width hides the list; the old width is kept for when read-only is
        // cleared.
        if (mReadOnly) {
            mOldDropDownWidth = getDropDownWidth();
            setDropDownWidth(0);
        } else {
            setDropDownWidth(mOldDropDownWidth);
        }
    }

    @Override
    public boolean performClick() {
        // While read-only, the click counts as handled without opening the drop-down.
        return (mReadOnly || super.performClick());
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @SuppressWarnings("WeakerAccess")
    protected void changed() {
        if (mOnChnageListener != null) mOnChnageListener.change(this);
    }

    public void setOnChangeListener(OnChangeListener onChnageListener) {
        mOnChnageListener = onChnageListener;
    }

    /**
     * Scans items in order and selects the first whose id matches; items added with add(text) all
     * have id 0. Returns false and leaves the selection as it was when nothing matches.
     */
    public boolean setSelectedId(int selectedId) {
        for (int i = 0; i < getItems().getCount(); i++) {
            ComboBoxItem item = getItems().getItem(i);
            if (item != null) {
                if (item.id == selectedId) {
                    setItemIndex(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The placeholder also has id 0, so 0 is returned both for no selection and for an item whose
     * id is 0.
     */
    public int getSelectedId() {
        ComboBoxItem selected = (ComboBoxItem) getSelectedItem();
        if (selected != null)
            return selected.id;
        else
            return 0;
    }

    /**
     * In editable mode the typed text is returned even when it matches no item.
     */
    public String getText() {
        if (mIsEditable)
            return mText;
        ComboBoxItem selected = (ComboBoxItem) getSelectedItem();
        return selected == null ? "" : selected.text;
    }

    private void internalSetText(String value) {
        mText = value;
        EditText edit = getEditText();
        // Skipped when the field already shows the value; mText is set first, so if setText does
        // run, the watcher sees equal text and returns at once.
        if (edit != null && !edit.getText().toString().equals(value))
            edit.setText(mText);
    }

    /**
     * For example, with items "Alpha" and "Beta", setText("beta") finds index 1, selects spinner
     * position 2 and keeps mText as "beta", not "Beta".
     */
    public void setText(String value) {
        // When there is no case-insensitive match, indexOf gives -1, which selects the
        // placeholder; the text is stored as given, and a match's own text never replaces it.
        super.setSelection(mItems.indexOf(value) + 1);
        internalSetText(value);
    }

    private void internalSetSelection(int position) {
        super.setSelection(position);
        ComboBoxItem selected = (ComboBoxItem) getSelectedItem();
        // Choosing the placeholder leaves mText alone, so typed text that matches no item stays in
        // the field.
        if (selected != null && position != 0)
            internalSetText(selected.text);
    }

    @Deprecated
    @Override
    public void setSelection(int position) {
        // Takes a raw spinner position (0 is the placeholder), but routes it through
        // internalSetSelection so the text follows the item.
        internalSetSelection(position);
    }

    @Deprecated
    @Override
    public int getSelectedItemPosition() {
        return super.getSelectedItemPosition();
    }

    /**
     * Caller index 0 maps to spinner position 1, the first item; -1 selects the placeholder.
     */
    public void setItemIndex(int position) {
        internalSetSelection(position + 1);
    }

    public int getItemIndex() {
        return super.getSelectedItemPosition() - 1;
    }

    /**
     * Changes the placeholder item's text, which is what the closed view shows when nothing is
     * selected in non-editable mode.
     */
    public void setNoSelectionText(String value) {
        ((ComboBoxAdapter) getAdapter()).mEmptyItem.text = value;
    }

    public void setEditable(boolean value) {
        if (mIsEditable == value)
            return;
        mIsEditable = value;
        // Clearing the child views makes the next layout ask the adapter again, which then returns
        // either the EditText or a normal row.
        removeAllViewsInLayout();
        // Leaving editable mode drops the EditText, so a later switch back builds a new one filled
        // from mText.
        if (!mIsEditable) mEditText = null;
        ((ComboBoxAdapter) getAdapter()).notifyDataSetChanged();
    }

    public EditText getEditText() {
        if (!mIsEditable)
            return null;
        // Created lazily and reused, so the adapter's getView hands back the same instance for
        // every position.
        if (mEditText == null) {
            mEditText = new AppCompatEditText(getContext());
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditText.setMaxLines(1);
            mEditText.setText(mText);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mText.equals(s.toString())) return;
                    // Compares the index before and after: if setText moved the selection,
                    // onItemSelected reports the change, so changed() is called here only when the
                    // index stayed the same.
                    int oldIndex = getItemIndex();
                    setText(s.toString());
                    if (oldIndex == getItemIndex())
                        changed();
                }
            });
        }
        return mEditText;
    }

    @Override
    public void removeAllViewsInLayout() {
        // During a layout in editable mode the children are kept, so the shared EditText is not
        // stripped on each pass.
        if (!(mInLayout && mIsEditable))
            super.removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;
        super.onLayout(changed, l, t, r, b);
        mInLayout = false;
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        // In editable mode only the first child is added; later adds are reported as done without
        // adding, keeping a single EditText.
        if (mIsEditable && getChildCount() != 0)
            return true;
        else
            return super.addViewInLayout(child, index, params);
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        // The shared EditText is never passed on for detached removal, so it stays usable after
        // layout recycling.
        if (child == mEditText)
            return;
        super.removeDetachedView(child, animate);
    }

    public static class ComboBoxAdapter extends ArrayAdapter<ComboBoxItem> {
        private final ComboBoxItem mEmptyItem;
        private final ComboBoxItemList mItems;
        private final ComboBox mParent;

        public ComboBoxAdapter(Context context, ComboBox combo) {
            super(context, R.layout.support_simple_spinner_dropdown_item);
            mParent = combo;
            mItems = mParent.mItems;
            mItems.mAdapter = this;
            // The "ComboBox" text appears only in the layout editor preview; at run time the
            // placeholder is blank.
            mEmptyItem = new ComboBoxItem(!mParent.isInEditMode() ? "" : "ComboBox", 0);
            setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        }

        @Override
        public int getCount() {
            // One extra row for the placeholder.
            return mItems.getCount() + 1;
        }

        @Override
        public ComboBoxItem getItem(int position) {
            // Position 0 (or below) is the placeholder; positions past the last item return null.
            if (position < 1) {
                return mEmptyItem;
            } else {
                if (position <= mItems.getCount())
                    return mItems.getItem(position - 1);
                else
                    return null;
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The placeholder row in the drop-down is an empty layout; a recycled LinearLayout is
            // discarded because the base adapter cannot reuse it as a text row.
            if (position == 0)
                return new LinearLayout(getContext());
            else if (convertView instanceof LinearLayout)
                convertView = null;

            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mParent.mIsEditable)
                return mParent.getEditText();
            else {
                return super.getView(position, convertView, parent);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // While read-only, every row is disabled.
            return !mParent.mReadOnly && super.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return !mParent.mReadOnly && super.areAllItemsEnabled();
        }
    }

    /**
     * The adapter renders each row with toString, which returns text.
     */
    public static class ComboBoxItem {
        public String text;
        public int id;

        public ComboBoxItem(String text, int id) {
            this.text = text;
            this.id = id;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Each mutating method calls mAdapter.notifyDataSetChanged, so the list must already be
     * attached to a ComboBoxAdapter, which sets mAdapter.
     */
    public static class ComboBoxItemList {
        private final ArrayList<ComboBoxItem> mList = new ArrayList<>();
        private BaseAdapter mAdapter;

        public void add(String text, int id) {
            mList.add(new ComboBoxItem(text, id));
            mAdapter.notifyDataSetChanged();
        }

        public void add(String text) {
            add(text, 0);
        }

        /**
         * Bulk add: the id of each item comes from the matching object in strings, and the adapter
         * is notified once after the loop.
         */
        public void add(classes.TStrings strings) {
            for (int i = 0; i < strings.getCount(); i++) {
                mList.add(new ComboBoxItem(
                        strings.getStrings(i),
                        (int) system.Pointer(strings.getObjects(i))
                ));
            }
            mAdapter.notifyDataSetChanged();
        }

        public int getCount() {
            return mList.size();
        }

        public ComboBoxItem getItem(int position) {
            return mList.get(position);
        }

        public void clear() {
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Case-insensitive comparison; returns the first match or -1, which setText turns into the
         * placeholder position.
         */
        public int indexOf(String text) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).text.equalsIgnoreCase(text))
                    return i;
            }
            return -1;
        }
    }

    public interface OnChangeListener {
        @SuppressWarnings("UnnecessaryInterfaceModifier")
        public abstract void change(ComboBox combo);
    }
}
