package com.norsarex.passwordmanagerxp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in its host, Robolectric, from its launcher activity,
 * and prints what the main screen shows once it settles: the title and the visible rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Host host = new Host();
        MainActivity main = host.launch();
        ActionBar bar = main.getSupportActionBar();
        View title = bar.getCustomView() != null ? bar.getCustomView() : null;
        System.out.println("== " + (title != null ? Host.texts(title) : String.valueOf(bar.getTitle())));
        ListView list = main.dataView.getVisibility() == View.VISIBLE ? main.dataView
                : (ListView) ((ViewGroup) main.dataView.getParent()).getChildAt(0);
        for (String row : Host.rows(list))
            System.out.println("  " + row);
    }
}
