/*
 * Builds a logon form: after the base editor setup it loads the layout, fills the user combo box
 * from a TUserLogonUI bound to mEditor, and registers the user and password fields.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;

import pas.pwdmgrapp;

public class UserLogonActivity extends BaseEditorActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_logon);
		
		pwdmgrapp.TUserLogonUI logonUI = new pwdmgrapp.TUserLogonUI(mEditor);

		ComboBox users = (ComboBox) findViewById(R.id.cbUser);
		users.getItems().add(logonUI.getUsers());
		addField("user", R.id.cbUser, R.id.txUser);
		
		addField("password", R.id.edPassword, R.id.txPassword);
	}
	
}
