/*
 * Edits a custom field definition: name, type, type option, default value, section and
 * description, through a TFieldEditor that wraps the base editor. doCreate fills the type and
 * section lists from the editor and the data view, loads the field's current values, and wires the
 * pickers. A type change rebuilds the option list, and an option change shows or hides the Edit
 * values button. doSaveEditor writes the widget values back into the same field object.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import pas.classes.TStringList;
import pas.pwdmgrapp;
import pas.pwdmgrapp.TFieldEditor;
import pas.pwdmgrapp.TFieldsEditorField;

public class AddFieldActivity extends BaseEditorActivity {

    private EditText edFieldName;
    private EditText edDefaultValue;
    private EditText edDescription;
    private ComboBox spFieldType;
    private ComboBox spFieldOption;
    private ComboBox spSection;
    private Button btOptions;
    /**
     * The field being edited, taken from mEditor; both loading and saving use this object.
     */
    private TFieldsEditorField mField;
    /**
     * Hides BaseEditorActivity's mEditor with a typed wrapper; super.mEditor is the base editor it
     * wraps.
     */
    private TFieldEditor mEditor;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setContentView(R.layout.activity_add_field);
        alignEdits();

        edFieldName = (EditText) findViewById(R.id.edFieldName);
        spFieldType = (ComboBox) findViewById(R.id.spFieldType);
        spFieldOption = (ComboBox) findViewById(R.id.spFieldOption);
        edDefaultValue = (EditText) findViewById(R.id.edDefaultValue);
        spSection = (ComboBox) findViewById(R.id.spSection);
        edDescription = (EditText) findViewById(R.id.edDescription);
        btOptions = (Button) findViewById(R.id.btOptions);
        mEditor = new TFieldEditor(super.mEditor);
        mField = mEditor.getField();

        // One TStringList serves both lists: it is cleared after the types are added and freed
        // after the sections.
        TStringList s = TStringList.Create();
        mEditor.GetFieldTypes(s);
        spFieldType.getItems().add(s);
        s.Clear();

        g.app.getDataView().getFieldListEditor().GetCategories(s);
        spSection.getItems().add(s);
        s.Free();

        edFieldName.setText(mField.getName());
        // The type is selected and fieldTypeChanged run before the subtype is set, because the
        // option list depends on the type.
        spFieldType.setSelectedId(mField.getFieldType());
        fieldTypeChanged();
        spFieldOption.setSelectedId(mField.getFieldSubType());
        edDefaultValue.setText(mField.getValue());
        spSection.setSelectedId(mField.getCategory());
        edDescription.setText(mField.getDescription());

        // For a persistent field only the name and section stay editable.
        if (mField.getIsPersistent()) {
            spFieldType.setEnabled(false);
            spFieldOption.setEnabled(false);
            edDefaultValue.setEnabled(false);
            edDescription.setEnabled(false);
        }

        spFieldType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fieldTypeChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spFieldOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fieldOptionChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only option 4 opens EditValuesActivity, started from the current activity.
                if (spFieldOption.getSelectedId() == 4) {
                    Intent intent = new Intent(g.appContext, EditValuesActivity.class);
                    g.curActivity.startActivity(intent);
                }
            }
        });

        // These base-class fields name the view to focus and the premium banner container.
        mFocusView = edFieldName;
        mPremiumOnlyContainerId = R.id.panPremium;
    }

    @Override
    protected void doSaveEditor() {
        super.doSaveEditor();
        mField.setName(edFieldName.getText().toString());
        mField.setFieldType((short) spFieldType.getSelectedId());
        mField.setFieldSubType((short) spFieldOption.getSelectedId());
        mField.setValue(edDefaultValue.getText().toString());
        // The category is written only when the section list has entries; otherwise the field
        // keeps its old category.
        if (spSection.getCount() > 0)
            mField.setCategory((short) spSection.getSelectedId());
        mField.setDescription(edDescription.getText().toString());
    }

    @Override
    protected void doActivateField(int field) {
        // Only the name and value fields can be focused this way; other field codes are ignored.
        switch (field) {
            case pwdmgrapp.fieldName:
                edFieldName.requestFocus();
                break;
            case pwdmgrapp.fieldValue:
                edDefaultValue.requestFocus();
                break;
        }
    }

    private void fieldTypeChanged() {
        TStringList s = TStringList.Create();
        // The options depend on the type, and the picker is disabled when the type has none;
        // fieldOptionChanged runs afterwards because replacing the items changes the selection.
        mEditor.GetFieldOptions(s, spFieldType.getSelectedId());
        spFieldOption.getItems().clear();
        spFieldOption.getItems().add(s);
        spFieldOption.setEnabled(s.getCount() > 0);
        s.Free();
        fieldOptionChanged();
    }

    private void fieldOptionChanged() {
        // option 4: field with a list of values
        if (spFieldOption.getSelectedId() != 4) {
            btOptions.setVisibility(View.GONE);
        }
        else {
            btOptions.setText(R.string.edit_values);
            btOptions.setVisibility(View.VISIBLE);
        }
    }
}
