/*
 * Shows a message box as an activity. doOnMsgBox packs the title, the message, up to three button
 * labels and the option bits into an Intent, passes it to showFromBackground and returns the
 * "result" extra, or 0 if it is absent. onCreate builds the title, icon and caption from those
 * extras, and onCreateOptionsMenu adds one menu item, with id 1 to 3, for each non-empty button
 * label. Choosing an item records its id as the modal result, and onDestroy sends that result back
 * through signalIntentResult when mResult is not negative.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import pas.pwdbase;

public class MsgBoxActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainMenuResId = -1;

		setContentView(R.layout.activity_msg_box);

		// The title extra is shown upper-cased.
		setTitle(getIntent().getStringExtra("title").toUpperCase());

		int nIconResId = 0;

		// Only bits 0x70 of options pick the icon. The four MB_ICON values map to the four
		// drawables; 0 and 0x50 to 0x70 leave the icon view untouched.
		switch (getIntent().getIntExtra("options", 0) & 0x70) {
			case pwdbase.MB_ICONERROR: nIconResId = R.drawable.ic_error; break;
			case pwdbase.MB_ICONQUESTION: nIconResId = R.drawable.ic_question; break;
			case pwdbase.MB_ICONWARNING: nIconResId = R.drawable.ic_warning; break;
			case pwdbase.MB_ICONINFORMATION: nIconResId = R.drawable.ic_information; break;
		}
		if ( nIconResId != 0 ) {
			Drawable icon = ContextCompat.getDrawable(this, nIconResId);
			g.setIconFilter(icon, true, false);
			ImageView iv = getIconView();
			iv.setImageDrawable(icon);
			iv.setVisibility(View.VISIBLE);
		}

		TextView tx = (TextView) findViewById(R.id.txCaption);

		String sCaption = getIntent().getStringExtra("msg");
		// Long captions switch to the small text appearance: a 61-character message is shown
		// Small, while a 60-character one keeps the layout's style.
		if ( sCaption.length() > 60 ) {
			TextViewCompat.setTextAppearance(tx, R.style.TextAppearance_AppCompat_Small);
		}
		tx.setText(sCaption);
	}

	private void addMenuItem(Menu menu, int nId) {
		Intent it = getIntent();
		// The labels are read from extras "btn1" to "btn3", the keys doOnMsgBox writes. A null or
		// empty label adds no item, so that button id can never come back as a result.
		String sText = it.getStringExtra("btn" + nId);
		if ( sText != null && !sText.isEmpty() ) {
			menu.add(Menu.NONE, nId, Menu.NONE, sText);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mShowCancelButton = false;

		addMenuItem(menu, 1);
		addMenuItem(menu, 2);
		addMenuItem(menu, 3);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int nId = item.getItemId();
		// Ids 1 to 3 are the button numbers and become the modal result. Any other item, such as
		// one added by the base class, goes to super.
		if ( nId >= 1 && nId <= 3 ) {
			setModalResult(nId);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A negative mResult means no button was recorded, and then no result Intent is signalled.
		if ( mResult >= 0 ) {
			Intent itResult = new Intent();
			itResult.putExtra("result", mResult);
			signalIntentResult(itResult);
		}
	}

	public static int doOnMsgBox(String szCaption, String szMsg, String szBtn1, String szBtn2, String szBtn3, int nOpts) {
		Intent it = new Intent(g.appContext, MsgBoxActivity.class);
		it.putExtra("title", szCaption);
		// Windows and old Mac line breaks both become "\n". The order matters: replacing lone "\r"
		// first would turn "a\r\nb" into "a\n\nb".
		it.putExtra("msg", szMsg.replace("\r\n", "\n").replace("\r", "\n"));
		it.putExtra("btn1", szBtn1);
		it.putExtra("btn2", szBtn2);
		it.putExtra("btn3", szBtn3);
		it.putExtra("options", nOpts);
		Intent res = showFromBackground(it);
		// If the returned Intent has no "result" extra, the caller gets 0, which is none of the
		// button ids 1 to 3.
		return res.getIntExtra("result", 0);
	}

}
