/*
 * Shows the section editor screen, calling alignEdits and binding only the name field.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;

public class AddSectionActivity extends BaseEditorActivity
{
    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);
        setContentView(R.layout.activity_add_section);
        alignEdits();
        addField("name", R.id.edName, R.id.txName);
    }
}
