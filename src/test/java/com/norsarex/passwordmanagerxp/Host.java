package com.norsarex.passwordmanagerxp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric, as Android would on a device: a device ID
 * and a connected network, activities built from the intents the app starts and taken down when
 * they finish, services started, and the main looper run while the app's background tasks work.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** What the app started in other apps: a browser, a mail app. */
    public final List<Intent> external = new ArrayList<>();

    public static void setNetwork(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the launcher activity as the manifest declares it and waits until it shows. */
    public MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        stack.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        settle();
        return (MainActivity) top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Recreates the activity on top, as turning the device does. */
    public void recreate() {
        stack.get(stack.size() - 1).recreate();
        step();
    }

    /** Runs the host until the condition holds (30 s at most). */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            step();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for: " + what + " (top: " + top() + ")");
            sleep();
        }
    }

    /** Waits until the activity of this class is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls) {
        until(cls.getSimpleName(), () -> cls.isInstance(top()) && !top().isFinishing());
        return (T) top();
    }

    /**
     * Runs the host until nothing has happened for a while and none of the app's background
     * threads is working (as a test tool waits for the app's task executors to be idle).
     */
    public void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            quiet = step() || appWorking() ? 0 : quiet + 1;
            sleep();
        }
    }

    private static boolean appWorking() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ((t.getName().startsWith("ModalTask") || t.getName().equals("cloud sync")) && t.getState() == Thread.State.RUNNABLE)
                return true;
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** One turn of the host; true when something happened. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        // the clock moves a frame a turn, so that layout passes and delayed work run
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty())
                    stack.get(stack.size() - 1).resume();
                busy = true;
            }
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) {
            busy = true;
            startActivity(intent);
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && service.getComponent() != null) {
            busy = true;
            startService(service);
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<? extends Service> cls;
        try {
            cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (ServiceController<? extends Service> s : services)
            if (s.get().getClass() == cls) {
                if (!shadowOf(s.get()).isStoppedBySelf()) {
                    s.withIntent(intent).startCommand(0, 1);
                    return;
                }
                // a service that stopped itself is gone: a new start makes a new one
                services.remove(s);
                s.destroy();
                break;
            }
        ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create();
        s.startCommand(0, 1);
        services.add(s);
    }

    /** The app's core, behind g.app. */
    public static pas.pwdmgrapp_impl.App core() {
        return pas.system.obj(g.app);
    }

    /** A database file made through the core, in the app's database folder, before the app starts. */
    public File database(String name, String password) {
        return database(name, password, db -> { });
    }

    /** The same, with content that fill adds through the core. */
    public File database(String name, String password, java.util.function.Consumer<pas.pwdbase_impl.Base> fill) {
        File dir = new File(app.getFilesDir(), "dbs");
        dir.mkdirs();
        pas.pwdbase_impl.Base db = new pas.pwdbase_impl.Base();
        db.id = "{" + java.util.UUID.randomUUID() + "}";
        db.name = name;
        db.password = password;
        db.fileName = new File(dir, name.toLowerCase() + ".pmx").getPath();
        db.fields.createDefault();
        fill.accept(db);
        try {
            db.save();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return new File(db.fileName);
    }

    /** A folder with the default fields, made through the core. */
    public static pas.pwdbase_impl.Folder folder(pas.pwdbase_impl.Folder parent, String name) {
        pas.pwdbase_impl.Folder f = new pas.pwdbase_impl.Folder();
        f.id = "{" + java.util.UUID.randomUUID() + "}";
        f.name = name;
        f.fields.createDefault();
        parent.items.addItem(f);
        return f;
    }

    /** A record with title, user name and password in a folder with the default fields. */
    public static pas.pwdbase_impl.Record record(pas.pwdbase_impl.Folder folder, String title, String user, String password) {
        pas.pwdbase_impl.Record r = new pas.pwdbase_impl.Record();
        r.id = "{" + java.util.UUID.randomUUID() + "}";
        r.values.put(folder.fields.byName("Title").id, title);
        r.values.put(folder.fields.byName("User name").id, user);
        r.values.put(folder.fields.byName("Password").id, password);
        folder.items.addItem(r);
        return r;
    }

    /**
     * Premium, set by test code alone: the billing stand-in never reports a purchase, and the app's
     * own purchase checks keep a test registration.
     */
    public void setPremium() {
        settle();
        g.alwaysRegistered = true;
        g.setPremium(true);
    }

    /** Opens the database in this row of the main list: its password, then no biometric unlock if asked. */
    public void open(MainActivity main, int row, String password) {
        tapRow(main.dataView, row);
        enterPassword(password);
        until("database open", () -> top() instanceof MsgBoxActivity || g.app.getCurFolder() != null);
        if (top() instanceof MsgBoxActivity)
            answer("No");
        until("database open", () -> g.app.getCurFolder() != null);
        settle();
    }

    /** The running service of this class, null when none was started. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> s : services)
            if (s.get().getClass() == cls)
                return (T) s.get();
        return null;
    }

    /** Plays the browser for the sign-in page that the app shows: opens it and follows its redirect. */
    public void signIn() throws java.io.IOException {
        WebAuthActivity auth = waitFor(WebAuthActivity.class);
        String url = shadowOf((android.webkit.WebView) auth.findViewById(R.id.webView)).getLastLoadedUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (c.getResponseCode() != 200)
            throw new AssertionError("sign-in failed: " + c.getResponseCode());
        until("sign-in page closed", () -> top() != auth);
    }

    // ---- what a user does

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks a view and lets the app finish what the click started, as a user waits for it. */
    public void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Presses a dialog's button (OK is button1) or a menu item. */
    public void press(Activity a, int id) {
        View v = a.findViewById(id);
        if (v != null && v.getVisibility() == View.VISIBLE)
            v.performClick();
        else
            shadowOf(a).clickMenuItem(id);
        step();
    }

    /** Answers the message box on top with the button of this caption, and returns its text. */
    public String answer(String button) {
        MsgBoxActivity box = waitFor(MsgBoxActivity.class);
        String text = ((TextView) box.findViewById(R.id.txCaption)).getText().toString();
        for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            TextView b = box.findViewById(id);
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equalsIgnoreCase(button)) {
                b.performClick();
                until("message box closed", () -> top() != box);
                settle();
                return text;
            }
        }
        throw new AssertionError("No button " + button + " in message: " + text);
    }

    /** Enters a password in the password prompt. */
    public void enterPassword(String password) {
        PasswordPromptActivity p = waitFor(PasswordPromptActivity.class);
        type(p, R.id.edPassword, password);
        press(p, android.R.id.button1);
        until("password prompt closed", () -> top() != p);
    }

    /** The rows of a list as the user reads them: each visible text of the row. */
    public static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    b.append(b.length() > 0 ? " | " : "").append(t);
            }
        return b.toString();
    }

    /** Long-presses a view that has a context menu, as the platform does, and picks the item. */
    public void longPress(Activity a, View v, int itemId) {
        com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(a);
        a.onCreateContextMenu(menu, v, null);
        a.onContextItemSelected(menu.findItem(itemId));
        step();
    }

    /** The first view below root that shows this text. */
    public static View byText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Long-presses a row of a list. */
    public void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        settle();
    }

    /** Taps a row of a list. */
    public void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        step();
    }
}
