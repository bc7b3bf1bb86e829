/*
 * Maps icon indices to bitmaps and caches them. Indices with an entry in the name table (-3 to 21)
 * are decoded from PNG assets under cats/. Indices from stdIconCount upward are drawn from a
 * database's image list and given a transparent margin. Every result, including a blank fallback,
 * stays in a string-keyed map until clear() empties it. isStdIcon and setIconFilter use the same
 * stdIconCount boundary to decide how an icon is filtered.
 */
package com.norsarex.passwordmanagerxp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import pas.pwdbase;

public class IconCache {

    //***************************************************************
    HashMap<Integer, String> nameMap = new HashMap<>(0);
    /**
     * Cache keyed by the string built in getIcon, so standard icons are shared across databases
     * while custom icons are kept per database.
     */
    HashMap<String, Bitmap> map = new HashMap<>(0);
    public boolean isLightTheme = true;
    public final int stdIconCount;

    //***************************************************************
    public IconCache() {
        // Counts the non-negative standard indices 0 through 21. The first custom image of a
        // database is therefore requested as index 22.
        stdIconCount = 21 + 1;
        nameMap.put(-3, "dblock");
        nameMap.put(-2, "db");
        nameMap.put(-1, "folder");
        nameMap.put(0, "pwd");
        nameMap.put(1, "note");
        nameMap.put(2, "keys");
        nameMap.put(3, "credit");
        nameMap.put(4, "disk");
        nameMap.put(5, "mail");
        nameMap.put(6, "briefcase");
        nameMap.put(7, "media");
        nameMap.put(8, "connect");
        nameMap.put(9, "globe");
        nameMap.put(10, "gear");
        nameMap.put(11, "books");
        nameMap.put(12, "user");
        nameMap.put(13, "users");
        nameMap.put(14, "connect2");
        nameMap.put(15, "comp");
        nameMap.put(16, "net");
        nameMap.put(17, "server");
        nameMap.put(18, "cab");
        nameMap.put(19, "warn");
        nameMap.put(20, "stop");
        nameMap.put(21, "bin");
    }

    //***************************************************************
    public Bitmap getIcon(int index, String dbId)
    {
        String key = Integer.toString(index);
        // Custom indices get the database id appended so that equal indices from different
        // databases do not collide. For example, 25 with dbId "abc" becomes "25-abc", and with a
        // null dbId it becomes "25-".
        if(index >= stdIconCount)
            key += "-" + (dbId == null ? "" : dbId);
        Bitmap b = map.get(key);
        if(b != null)
            return b;
        // Only indices present in nameMap load from assets. Any other index is treated as an
        // offset into the database's image list.
        String name = nameMap.get(index);
        if(name != null)
        {
            try
            {
                name = "cats/" + name + ".png";
                InputStream is = g.appContext.getAssets().open(name);
                b = BitmapFactory.decodeStream(is);
                is.close();
            }
            catch(Exception e)
            {
                Log.e("", "Failed to read icon: " + name, e);
            }
        }
        else
        {
            // Converts to a zero-based position in the image list, e.g. 25 - 22 = 3 selects the
            // fourth custom image. Indices past the list's count leave b null.
            index -= stdIconCount;
            g.ASSERT(index >= 0);
            pwdbase.TPwdBase db = g.app.getDatabases().FindById(dbId);
            pwdbase.TIconList images = db.getImages();
            if(index < images.getCount())
            {
                pwdbase.TImageInfo info = images.GetImage(index);
                final Bitmap bitmap = Bitmap.createBitmap(info.getWidth(), info.getHeight(), Bitmap.Config.ARGB_8888);
                g.app.GetIconBitmap(bitmap, info);
                // A margin of one fifth of the width is added on every side. A 20x20 image gets
                // borderSize 4 and becomes a 28x28 bitmap with the original drawn at (4, 4).
                final int borderSize = info.getWidth() / 5;
                b = Bitmap.createBitmap(bitmap.getWidth() + 2 * borderSize, bitmap.getHeight() + 2 * borderSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawBitmap(bitmap, borderSize, borderSize, null);
            }
        }
        // A blank 72x72 bitmap stands in when the asset read failed or the custom index was out of
        // range. Because it is cached below, the same index returns the blank image until clear()
        // is called.
        if(b == null)
            b = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);

        map.put(key, b);

        return b;
    }

    //***************************************************************
    public void clear() {
        // Drops every cached bitmap so the next getIcon call reloads from assets or from the
        // database.
        map.clear();
    }

    //***************************************************************
    public void setIconFilter(Object target, int index)
    {
        g.setIconFilter(target, isStdIcon(index), false);
    }

    //***************************************************************
    public boolean isStdIcon(int index)
    {
        return index < stdIconCount;
    }

}
