/*
 * Edits the predefined values of the field currently open in the field list editor as one block of
 * text. onCreate loads getDicValues into the text box. Save writes the text back with setDicValues
 * and closes the screen.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import pas.pwdmgrapp;

public class EditValuesActivity extends BaseActivity {

    private EditText edValues;
    private pwdmgrapp.TFieldEditor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_values);
        setTitle(R.string.predefined_values);

        mEditor = g.app.getDataView().getFieldListEditor().getFieldEditor();
        edValues = findViewById(R.id.edValues);
        String values = mEditor.getField().getDicValues();
        edValues.setText(values);
        edValues.requestFocus();
        // mAutoKeyboard is set only when the field has no values yet.
        mAutoKeyboard = values.isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.miSave:
                mEditor.getField().setDicValues(edValues.getText().toString());
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
