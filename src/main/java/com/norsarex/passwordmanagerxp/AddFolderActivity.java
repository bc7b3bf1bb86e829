/*
 * Runs the folder editor screen on top of the base editor. It wraps the inherited editor in a
 * folder editor and binds the name field, plus a template combo when templates exist. It keeps a
 * folder image in step with an integer field, and choosing a template or receiving an
 * image-selection event rewrites that field and redraws the image. The static show registers the
 * folder editor for this class, then runs AddFolder in a modal background task.
 */
package com.norsarex.passwordmanagerxp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import pas.pwdmgrapp;

public class AddFolderActivity extends BaseEditorActivity
{
    private pwdmgrapp.TFolderEditor mEditor;
    private pwdmgrapp.TEditorField mImageIndexField;
    private ComboBox cbTemplate;
    private ImageView mCatImage;

    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);
        setContentView(R.layout.activity_add_folder);
        addField("name", R.id.edFolderName, R.id.txFolderName);
        mEditor = new pwdmgrapp.TFolderEditor(super.mEditor);
        cbTemplate = findViewById(R.id.cbTemplate);
        // With no templates the whole template panel is hidden, and the combo is neither filled
        // nor bound as a field.
        if(mEditor.getTemplates().getCount() == 0) {
            findViewById(R.id.panTemplate).setVisibility(View.GONE);
        }
        else {
            cbTemplate.getItems().add(mEditor.getTemplates());
            addField("template", R.id.cbTemplate, R.id.txTemplate);
        }
        // The second editor field holds the image index that the picture, the template choice and
        // the image picker all read or write.
        mImageIndexField = mEditor.getFields().getItems(1);
        mCatImage = findViewById(R.id.img);
        updateCatImage();
        ((View)mCatImage.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current index is passed to the picker, and its answer comes back through
                // onImageSelected.
                ImageSelectActivity.show(-1, mImageIndexField.getAsInteger());
    }});

    }

    @Override
    protected void setHandlers()
    {
        super.setHandlers();
        // cbTemplate is dereferenced here, so it must already have been assigned by doCreate.
        cbTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View view, int i, long l) {
                // Picking template i overwrites any image the user chose earlier with that
                // template's image index.
                mImageIndexField.setAsInteger(mEditor.GetTemplateImageIndex(i));
                updateCatImage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {

            }
        });
    }

    @Subscribe
    public void onImageSelected(ImageSelectActivity.ImageSelectedEvent ev) {
        // Events aimed at other screens are ignored.
        if(ev.target.equals(AddFolderActivity.class)) {
            mImageIndexField.setAsInteger(ev.selectedImageIndex);
            updateCatImage();
        }
    }

    private void updateCatImage(){
        // The stored index is one-based: 3 becomes icon 2, while 0 or any negative value collapses
        // to -1.
        int img_idx = mImageIndexField.getAsInteger() - 1;
        if(img_idx < 0) img_idx = -1;
        mCatImage.setImageBitmap(g.iconCache.getIcon(img_idx, g.app.getCurDb().getId()));
        g.iconCache.setIconFilter(mCatImage, img_idx);
    }

    public static void show(boolean tempNotSaved)
    {
        registerEditor(g.app.getDataView().getFolderEditor(), AddFolderActivity.class);
        class _BgTask extends g.ModalTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params)
            {
                g.app.getDataView().AddFolder(tempNotSaved);
                return null;
            }
        }
        _BgTask task = new _BgTask();
        task.executeModal();
    }

}
