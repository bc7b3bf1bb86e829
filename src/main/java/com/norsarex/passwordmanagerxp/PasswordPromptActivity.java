/*
 * Asks for a database password. doOnEnterDbPassword may first return a password held by biometric
 * storage; otherwise it shows this activity, titled with the database name, and reads the "result"
 * string it gets back. The miSave menu item sets result 1, and onDestroy returns the typed text
 * for a non-zero result, null for result 0, and nothing when mResult is negative.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import pas.pwdbase;

public class PasswordPromptActivity extends BaseActivity {

	private EditText edPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_prompt);

		setTitle(getIntent().getStringExtra("title"));

		edPassword = (EditText) findViewById(R.id.edPassword);
		// In debug builds the field is pre-filled and selected, so typing replaces it.
		if ( g.debug ) {
			edPassword.setText("12345678");
			edPassword.selectAll();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == R.id.miSave ) {
			setModalResult(1);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		String szResult = null;
		Intent itResult = null;
		if ( mResult >= 0 ) {
			// Result 0 sends a null password, which doOnEnterDbPassword turns into false.
			if ( mResult != 0 ) {
				szResult = edPassword.getText().toString();
			}
			itResult = new Intent();
			itResult.putExtra("result", szResult);
		}

		// The result Intent, including the text read from edPassword, is built before
		// super.onDestroy runs and is signalled only after it.
		super.onDestroy();

		if ( itResult != null ) {
			signalIntentResult(itResult);
		}
	}

	/**
	 * A stored biometric password is used only when status is ENABLED and Control is 1. ENABLED
	 * with any other Control resets the status to UNDEFINED and prompts. An empty stored password also falls
	 * through to the prompt.
	 */
	public static boolean doOnEnterDbPassword(pwdbase.TPwdBase Editor, int Control, String[] Password) {
		if ( g.bio.isSupported() ) {
			int st = g.bio.getDbStatus(Editor.getId());
			if ( st == Bio.ENABLED ) {
				if ( Control == 1 ) {
					String sPwd = g.bio.getDbPassword(Editor.getId(), Editor.getName());
					if ( !sPwd.isEmpty() ) {
						Password[0] = sPwd;
						return true;
					}
				} else {
					g.bio.setDbStatus(Editor.getId(), Bio.UNDEFINED);
				}
			}
		}

		Intent it = new Intent(g.appContext, PasswordPromptActivity.class);
		it.putExtra("title", Editor.getName());
		Intent res = showFromBackground(it);
		String sPwd = res.getStringExtra("result");
		// A null password, meaning result 0 or no "result" extra, returns false. An empty string
		// still counts as entered and returns true.
		if ( sPwd != null ) {
			Password[0] = sPwd;
			return true;
		}
		return false;
	}

}
