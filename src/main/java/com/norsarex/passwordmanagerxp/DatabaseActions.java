/*
 * Builds the action list MainActivity shows for databases: a ListView whose adapter offers two
 * fixed entries, create a new database and download one from the cloud, each drawn with the
 * record-item row layout. The adapter returns each entry's menu resource id as both item and item
 * id, so the click listener casts the long id back to int and calls the matching MainActivity
 * method.
 */
package com.norsarex.passwordmanagerxp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

@SuppressWarnings("WeakerAccess")
public class DatabaseActions {
    private final MainActivity mainActivity;

    DatabaseActions(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    ListView getView() {
        ListView result = new ListView(mainActivity);
        result.setAdapter(new ActionsAdapter());
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the menu resource id supplied by ActionsAdapter.getItemId, not the row
                // position.
                int menuId = (int)id;
                switch (menuId) {
                    case R.id.miNewDatabase:
                        mainActivity.newDatabase();
                        break;
                    case R.id.miDownloadCloud:
                        mainActivity.downloadDatabase();
                        break;
                }
            }
        });
        return result;
    }

    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    static class ActionsAdapter extends BaseAdapter
    {
        LayoutInflater inflater;

        // Array order sets row order; the same ids drive both the row text and icon and the click
        // dispatch.
        int[] mItems = new int[] {
                R.id.miNewDatabase,
                R.id.miDownloadCloud,
        };

        @Override public int getCount( ) {
            return mItems.length;
        }

        @Override public Object getItem( int pos ) {
            return mItems[pos];
        }

        @Override public long getItemId( int pos ) {
            return mItems[pos];
        }

        @Override public View getView( int position, View convertView, ViewGroup parent ) {
            View view = convertView;
            // Only a new view is set up: the check, go and details parts of the record row are
            // hidden and vertical padding is added, so recycled views keep this setup.
            if( view == null ) {
                if( inflater == null ) inflater = LayoutInflater.from( parent.getContext( ) );
                view = inflater.inflate( R.layout.record_item, null );
                view.findViewById(R.id.rec_item_chk).setVisibility(View.GONE);
                view.findViewById(R.id.rec_item_go).setVisibility(View.GONE);
                view.findViewById(R.id.rec_item_details).setVisibility(View.GONE);
                view.setPadding(view.getPaddingLeft(), g.dp(12), view.getPaddingRight(), g.dp(12));
            }

            // Text and icon are set on every call because a recycled row may have shown the other
            // entry; an unknown id leaves empty text and icon 0.
            String menuText = "";
            int menuId = mItems[position];
            int menuIcon = 0;
            switch (menuId) {
                case R.id.miNewDatabase:
                    menuText = g.T(R.string.new_db);
                    menuIcon = R.drawable.ic_menu_add;
                    break;
                case R.id.miDownloadCloud:
                    menuText = g.T(R.string.download_db);
                    menuIcon = R.drawable.ic_cloud_download;
                    break;
            }
            TextView text = (TextView)view.findViewById( R.id.rec_item_title );
            text.setText( menuText );
            TextViewCompat.setTextAppearance(text, R.style.FolderText);
            text.setPadding( g.dp(8), 0, 0, 0);
            ImageView img = (ImageView)view.findViewById( R.id.rec_item_img );
            img.setImageResource( menuIcon );
            g.setIconFilter( img, true, false);
            return view;
        }
    }
}
