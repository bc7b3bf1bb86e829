/*
 * A password generator screen backed by pwdmgrapp.TPwdGenUI. doCreate wraps the base editor in
 * that object, fills the length and template combos and binds the named fields to views.
 * setHandlers routes changes in the combos, the text edits, the checkboxes and the Generate button
 * to generate, which runs Generate in a background task and writes the result into edPassword. The
 * Copy button sends that text to ClipboardCopyProtected. The static show registers the editor and
 * runs PasswordGenerator in the background, and in the non-stand-alone mode it posts a non-empty
 * password on the bus as a PasswordGeneratorEvent.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pas.pwdmgrapp;

public class PasswordGeneratorActivity extends BaseEditorActivity {

	/**
	 * This field hides the inherited mEditor. The inherited one is reached as super.mEditor when
	 * it is wrapped in doCreate.
	 */
	private pwdmgrapp.TPwdGenUI mEditor;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);

		mEditor = new pwdmgrapp.TPwdGenUI(super.mEditor);

		setContentView(R.layout.activity_password_generator);

		ComboBox cb = (ComboBox) findViewById(R.id.cbLength);
		cb.setEditable(true);
		EditText et = cb.getEditText();
		// The combo gives a numeric keyboard without suggestions, but it stays editable, so
		// lengths outside the preset list can still be typed.
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The presets run from 5 to 20 inclusive, which is 16 entries.
		for ( int n=5; n<=20; n++ ) {
			cb.getItems().add(String.valueOf(n));
		}

		cb = (ComboBox) findViewById(R.id.cbTemplate);
		cb.setEditable(true);
		cb.getItems().add(mEditor.getTemplates());
		et = cb.getEditText();
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// The checkbox fields pass 0 as the third argument, where each editable field below passes
		// the id of its caption TextView.
		addField("LowerCase", R.id.cbLowerCase, 0);
		addField("UpperCase", R.id.cbUpperCase, 0);
		addField("Digits", R.id.cbDigits, 0);
		addField("Special", R.id.cbSpecial, 0);

		// ------ editable fields

		addField("Result", R.id.edPassword, R.id.txPassword);
		addField("Length", R.id.cbLength, R.id.txLength);
		addField("CustomChars", R.id.edCustomChars, R.id.txCustomChars);
		addField("ExcludeChars", R.id.edExcludeChars, R.id.txExcludeChars);
		addField("Template", R.id.cbTemplate, R.id.txTemplate);
	}

	public static class PasswordGeneratorEvent {
		/**
		 * target carries the object given to show, unchanged, alongside the generated password.
		 */
		Object target;
		String password;
	}

	public static void show(boolean bStandAlone, final Object target) {
		// Registration happens before either task starts, whichever mode is chosen.
		registerEditor(g.app.getPwdGenUI(), PasswordGeneratorActivity.class);

		if ( bStandAlone ) {
			class _BgTask extends g.ModalTask<Boolean, Void, String> {
				@Override
				protected String doInBackground(Boolean... params) {
					return g.app.PasswordGenerator(params[0]);
				}
			}
			// params[0] is true here, and the generated string is not used afterwards.
			new _BgTask().executeModal(bStandAlone);

		} else {
			class _BgTask extends g.ModalTask<Boolean, Void, String> {
				@Override
				protected String doInBackground(Boolean... params) {
					return g.app.PasswordGenerator(params[0]);
				}

				@Override
				protected void onPostExecute(String pwd) {
					super.onPostExecute(pwd);

					// An empty result posts no event, so subscribers receive only non-empty
					// passwords.
					if ( !pwd.isEmpty() ) {
						PasswordGeneratorEvent ev = new PasswordGeneratorEvent();
						ev.target = target;
						ev.password = pwd;
						g.bus.post(ev);
					}
				}
			}
			// params[0] is false here, which selects the event-posting variant above.
			new _BgTask().executeModal(bStandAlone);
		}
	}

	@Override
	protected void setHandlers() {
		ComboBox.OnChangeListener chGen = new ComboBox.OnChangeListener() {
			@Override
			public void change(ComboBox cb) {
				generate(false);
			}
		};

		View.OnClickListener chbtn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Generate button passes true for bCheckEmpty. Checkbox clicks regenerate
				// with false.
				generate(v.equals(findViewById(R.id.btGenerate)));
			}
		};

		TextWatcher chEd = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after every single edit of the custom or exclude characters, so each
				// keystroke starts a new generation.
				generate(false);
			}
		};

		((ComboBox) findViewById(R.id.cbLength)).setOnChangeListener(chGen);
		((ComboBox) findViewById(R.id.cbTemplate)).setOnChangeListener(chGen);

		((EditText) findViewById(R.id.edCustomChars)).addTextChangedListener(chEd);
		((EditText) findViewById(R.id.edExcludeChars)).addTextChangedListener(chEd);

		findViewById(R.id.btGenerate).setOnClickListener(chbtn);

		findViewById(R.id.cbLowerCase).setOnClickListener(chbtn);
		findViewById(R.id.cbUpperCase).setOnClickListener(chbtn);
		findViewById(R.id.cbDigits).setOnClickListener(chbtn);
		findViewById(R.id.cbSpecial).setOnClickListener(chbtn);

		findViewById(R.id.btCopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ed = (EditText) findViewById(R.id.edPassword);
				// The copied text is whatever edPassword holds now, which may be a generated value
				// the user has since edited.
				g.app.ClipboardCopyProtected(ed.getText().toString());
				// The toast names the field by the title of the "Result" field rather than by a
				// fixed string.
				Toast.makeText(PasswordGeneratorActivity.this,
						g.T(R.string.copy_clipboard_done, mEditor.getFields().ByName("Result").getTitle()), Toast.LENGTH_SHORT
				).show();
			}
		});
	}

	/**
	 * The bCheckEmpty flag is passed straight to mEditor.Generate. Writing the result into
	 * edPassword does not start another generation, because no text watcher is attached to
	 * edPassword.
	 */
	private void generate(boolean bCheckEmpty) {
		class _BgTask extends g.ModalTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				return mEditor.Generate(bCheckEmpty);
			}

			@Override
			protected void onPostExecute(String pwd) {
				super.onPostExecute(pwd);
				((EditText) findViewById(R.id.edPassword)).setText(pwd);
			}
		}
		new _BgTask().executeModal();
	}

}
