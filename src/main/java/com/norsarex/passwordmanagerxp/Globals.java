/*
 * Holds the process-wide state shared by the Android UI and the native password-manager core (app,
 * data view, current activity, preferences, event bus) and connects the two. initAppContext and
 * initApplication set up the context, language, display metrics and preferences, while
 * initNativeApp registers the callbacks through which the core asks the UI for message boxes,
 * passwords, clipboard text, root certificates, network status and sync progress. Work crosses
 * threads in two directions: ModalTask runs core calls on a small background pool while locking
 * the current activity, and UiTask runs code on the main thread while blocking its caller until
 * done() is called. Results reach the UI as Otto bus events, posted either directly or through the
 * main-thread handler.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.squareup.otto.Bus;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pas.androidmain;
import pas.classes;
import pas.pwdbase;
import pas.pwdbasewebsync;
import pas.pwdmgrapp;
import pas.system;
import pas.webdrive;

/**
 * Every member is static; the single instance created in initNativeApp only marks that
 * initialisation has already happened.
 */
public class Globals {
    public static final int NOTIFICATION_CLOUD_AUTH = 2;
    public static final int NOTIFICATION_SYNC = 1;

    /**
     * Read by aMgr, the theme helpers, initDisplaySettings and the sync-auth launcher, so it must
     * be set before initApplication runs.
     */
    public static Activity curActivity;
    public static pwdbase.TPwdItem highlightItem;
    public static androidmain.TAndroidApp app;
    public static pwdmgrapp.TDataView dataView;
    public static SharedPreferences prefs;
    public static Context appContext;
    public static Bio bio;

    public static Bus bus = new Bus();
    public static IconCache iconCache = new IconCache();
    public static boolean isLightTheme = true;
    public static boolean isLightActionBar;
    public static String appName = "";
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * Globals must first be touched on the main thread for posts to land there.
     */
    public static Handler uiThreadHandler = new Handler();
    public static boolean debug;
    public static boolean isTesting;
    public static final CrashReporterBase crashReporter = new CrashReporter();
    /**
     * Tasks currently inside UiTask.execute, guarded by the list's own monitor, so that
     * cancleUiTasks can release every caller that is still blocked.
     */
    public static final ArrayList<UiTask<?, ?>> uiTasks = new ArrayList<>();
    public static boolean registeredByDeviceId;
    public static String deviceId = "";
    public static boolean alwaysRegistered;

    public static class CrashReporterBase {
        public void init(Application app, Context ctx) {
        }
        public void sendReport() {
        }
    }
    /**
     * String.format is applied only when arguments are given, so a resource containing a literal
     * percent sign comes back unchanged when called with no arguments. Requires appContext to be
     * set.
     */
    public static String T(int resId, Object... args) {
        String str = appContext.getString(resId);
        if (args.length != 0)
            str = String.format(str, args);
        return str;
    }

    /**
     * Filled in by initDisplaySettings; until then scaleDP is 0 and dp() returns 0 for every
     * input.
     */
    static float scaleDP, screenWidthDP;
    public static String currentLang = "";
    public static boolean noAds = true;

    private static boolean mIsPremium;
    /**
     * Ensures the notification channel is created at most once per process.
     */
    private static boolean mChannelRegistered = false;

    /**
     * Checks run only when debug is set; otherwise a false value is ignored.
     */
    public static void ASSERT(boolean value) {
        if (debug && !value) {
            throw new AssertionError();
        }
    }

    public static void ASSERT(boolean value, String message) {
        if (debug && !value) {
            throw new AssertionError(message);
        }
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns null for a null activity or one that does not implement ActivityManager.Interface;
     * callers treat null as nothing to lock and ticks allowed.
     */
    static public ActivityManager aMgr(Activity act) {
        if (act instanceof ActivityManager.Interface) {
            return ((ActivityManager.Interface) act).getManager();
        }
        return null;
    }
    /**
     * AsyncTask that locks the activity manager in onPreExecute and unlocks it in onPostExecute.
     * The manager is kept in mCurAct so the unlock reaches the same manager even if curActivity
     * has changed while the task ran.
     */
    public abstract static class ModalTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        private ActivityManager mCurAct;
        private boolean mDisableUI = true;
        private static final ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "ModalTask #" + mCount.getAndIncrement());
            }
        };
        /**
         * With a SynchronousQueue, zero core threads and a maximum of three, nothing is queued:
         * each task goes straight to an idle or new thread, a fourth concurrent task is rejected
         * by the default policy, and idle threads exit after 30 seconds.
         */
        private static final BlockingQueue<Runnable> sPoolWorkQueue =
                new SynchronousQueue<>();
        private static final ThreadPoolExecutor sExecutor =
                new ThreadPoolExecutor(0, 3, 30,
                        TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCurAct = Globals.aMgr(curActivity);
            if (mDisableUI && (mCurAct != null)) {
                mCurAct.lock();
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (mDisableUI && (mCurAct != null)) {
                mCurAct.unlock();
            }
        }

        public AsyncTask<Params, Progress, Result> executeModal(Params... params) {
            return executeOnExecutor(sExecutor, params);
        }

        /**
         * The flag is cleared before executeOnExecutor calls onPreExecute, so this task skips both
         * lock and unlock.
         */
        public AsyncTask<Params, Progress, Result> executeModalNonBlocking(Params... params) {
            mDisableUI = false;
            return executeModal(params);
        }
    }

    public interface OnMsgBoxResultListener {
        void onMsgBoxResult(int result);
    }

    /**
     * done() notifies each task's monitor, waking the thread blocked in execute, which then
     * returns whatever mResult holds (null if unset). The runnable already posted to the handler
     * stays queued.
     */
    public static void cancleUiTasks() {
        synchronized (uiTasks) {
            for (UiTask t : uiTasks) {
                t.done();
            }
        }
    }

    /**
     * The core's MsgBox blocks until answered, so it runs on the pool thread with the activity
     * locked; the listener, if any, receives the button result on the main thread in
     * onPostExecute.
     */
    public static void msgBox(final String msg, final int options, final OnMsgBoxResultListener onResult) {
        class _Task extends ModalTask<Object, Void, Integer> {
            @Override
            protected Integer doInBackground(Object... args) {
                return Globals.app.MsgBox(msg, options);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (onResult != null)
                    onResult.onMsgBoxResult(result);
            }
        }
        _Task task = new _Task();
        task.executeModal(msg, options, onResult);
    }

    /**
     * From the main thread the box is shown asynchronously and its result discarded; from any
     * other thread the core is called directly and the caller blocks until the box is answered.
     */
    public static void msgBox(final String msg, final int options) {
        if (isUiThread()) {
            msgBox(msg, options, null);

        }
        else {
            app.MsgBox(msg, options);
        }
    }

    /**
     * For OAuth2 drives that cannot embed the login, the redirect URI is set to an intent URI with
     * the AUTH_DONE action so the external flow returns to WebAuthActivity, and the "external"
     * extra tells that activity. Other drives open the URL in the embedded view. Always reports
     * the request as handled.
     */
    private static boolean doOpenSyncAuthUrl(String url, webdrive.TWebDrive drive) {
        Intent i = new Intent(appContext, WebAuthActivity.class);
        if (drive.InheritsFrom(webdrive.TWebDriveOAuth2.TClass())) {
            webdrive.TWebDriveOAuth2 oauthDrive = new webdrive.TWebDriveOAuth2(drive);
            if (!oauthDrive.CanEmbedAuth()) {
                Intent intent = new Intent(appContext, WebAuthActivity.class);
                intent.setAction(curActivity.getPackageName() + ".action.AUTH_DONE");
                oauthDrive.getAuth().setResultURI(intent.toUri(Intent.URI_INTENT_SCHEME));
                i.putExtra("external", true);
            }
        }
        i.putExtra("url", url);
        i.putExtra("drive", drive.Name());
        curActivity.startActivity(i);
        return true;
    }

    /**
     * Does nothing when no drive is currently selected for sync.
     */
    public static void cancelCloudSyncConnect() {
        webdrive.TWebDrive drive = app.getWebSync().getCurDrive();
        if (drive != null) {
            drive.CancelConnectAsync();
        }
    }

    public static void clipboardCopyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(appName, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Text is returned only for a clip with exactly one item and exactly one MIME type that is
     * plain text; an HTML or multi-item clip yields an empty string, as does an empty clipboard.
     */
    private static String doClipboardGetText() {
        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            ClipDescription desc = clip.getDescription();
            if ((clip.getItemCount() == 1) && (desc.getMimeTypeCount() == 1) && desc.getMimeType(0).equals(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return clip.getItemAt(0).getText().toString();
            }
        }
        return "";
    }

    /**
     * Callable from any thread; subscribers receive the event on the main thread on a later loop
     * turn.
     */
    public static void postEvent(final Object event) {
        uiThreadHandler.post(new Runnable() {
            public void run() {
                bus.post(event);
            }
        });
    }

    /**
     * The channel id is returned on every call so callers can always pass it to a notification
     * builder; the channel itself is created only on Android O and later, and only on the first
     * call.
     */
    public static String getNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mChannelRegistered) {
            String name = Globals.T(R.string.app_name);
            String id = "com.norsarex.pwdmgr.sync";
            NotificationChannel channel = new NotificationChannel(id,
                    name, NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = appContext.getSystemService(NotificationManager .class);
            nm.createNotificationChannel(channel);
            mChannelRegistered = true;
        }
        return "com.norsarex.pwdmgr.sync";
    }

    /**
     * Runs the core's pending blocking work on the ModalTask pool with the current activity
     * locked.
     */
    static void runBlockingTasks() {
        class _Task extends ModalTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                app.ExecuteBlockingTasks();
                return null;
            }
        }
        _Task task = new _Task();
        task.executeModal();
    }

    /**
     * Called from the core after a database opens; it offers biometric unlock only when the device
     * supports it, the database is active and no choice has been recorded for its id. MsgBox
     * blocks the calling thread until the user answers.
     */
    private static void doDatabaseOpened(pwdbase.TPwdBase db) {
        if (bio.isSupported()) {
            if ((bio.getDbStatus(db.getId()) == Bio.UNDEFINED) && db.getActive()) {
                int rc = Globals.app.MsgBox(Globals.T(R.string.enable_biometric, db.getName()), pwdbase.MB_YESNO | pwdbase.MB_ICONQUESTION);
                // Any other result leaves the status UNDEFINED, so the question is asked again on
                // the next open.
                switch (rc) {
                    case pwdbase.IDYES:
                        bio.setDbPassword(db.getId(), db.getName(), db.getPassword());
                        break;
                    case pwdbase.IDNO:
                        // DISABLED stops the prompt for this database, since it is shown only
                        // while the status is UNDEFINED.
                        bio.setDbStatus(db.getId(), Bio.DISABLED);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    public static void initNativeApp() {
        // Repeat calls are no-ops.
        if (instance != null)
            return;

        // Set first so that a second call returns immediately.
        instance = new Globals();

        appName = pwdmgrapp.getAppName();
        alwaysRegistered = false;
        pwdbase.setFolderLocalSort(true);
        app = androidmain.TAndroidApp.Create();
        dataView = app.getDataView();
        app.getDatabases().setAutoSave(true);
        dataView.setAllowClosedDatabaseDelete(true);
        // The core calls this from a background thread; the UiTask runs CheckSynchronize on the
        // main thread and holds the calling thread until it finishes.
        app.setOnWakeMainThread(new classes.TNotifyEvent() {
            @Override
            protected void Execute(system.TObject sender) {
                class _Task extends UiTask<Void, Void> {
                    @Override
                    protected void runInMainThread(Void p) {
                        app.CheckSynchronize();
                        // Releases the thread waiting in execute; without it that caller would
                        // block indefinitely. When already on the main thread, run executes inline
                        // and there is no waiter to wake.
                        done();
                    }
                }
                _Task task = new _Task();
                task.execute();
            }
        });
        app.setOnCreateGUID(new androidmain.TCreateGuidEvent() {
            @Override
            protected String Execute() {
                // Produces a random GUID in braces, such as
                // "{123e4567-e89b-42d3-a456-426614174000}".
                return "{" + UUID.randomUUID().toString() + "}";
            }
        });

        // Ticks are allowed when the current activity has no manager, or when its manager reports
        // itself enabled.
        app.setOnIsTickAllowed(new pwdmgrapp.TSimpleResEvent() {
            @Override
            protected boolean Execute() {
                ActivityManager a = aMgr(Globals.curActivity);
                return (a == null) || a.isEnabled();
            }
        });

        // Password prompt and message box requests are forwarded to their activities on the thread
        // the core calls from.
        app.setOnEnterDbPassword(new pwdmgrapp.TOnEnterDbPasswordEvent() {
            @Override
            protected boolean Execute(pwdbase.TPwdBase db, int attempt, String[] hints) {
                return PasswordPromptActivity.doOnEnterDbPassword(db, attempt, hints);
            }
        });

        app.setOnMsgBox(new pwdmgrapp.TOnMsgBoxEvent() {
            @Override
            protected int Execute(String aCaption, String aText, String aBtn0, String aBtn1, String aBtn2, int aFlags) {
                return MsgBoxActivity.doOnMsgBox(aCaption, aText, aBtn0, aBtn1, aBtn2, aFlags);
            }
        });

        app.setOnExecuteBlockingTasks(new pwdmgrapp.TSimpleEvent() {
            @Override
            protected void Execute() {
                runBlockingTasks();
            }
        });

        app.setOnOpenSyncAuthURL(new pwdmgrapp.TOnOpenSyncAuthURLEvent() {
            @Override
            protected boolean Execute(webdrive.TWebDrive drive, String url) {
                return doOpenSyncAuthUrl(url, drive);
            }
        });

        app.setOnShowDatabaseProps(new classes.TNotifyEvent() {
            @Override
            protected void Execute(system.TObject sender) {
                pwdbase.TPwdBase db = new pwdbase.TPwdBase(sender);
                AddDbActivity.show(db);
            }
        });

        app.setOnCloseModalForms(new pwdmgrapp.TSimpleEvent() {
            @Override
            protected void Execute() {
                bus.post(new Events.CloseForm());
            }
        });

        // Cancellation travels back through the one-element out array: SyncService.cancelSync is
        // polled on each progress report. The progress event is posted to the bus on the calling
        // thread.
        app.getWebSync().setOnProgress(new pwdbasewebsync.TWebSyncProgressEvent() {
            @Override
            protected void Execute(pwdbase.TPwdBase db, String status, int progress, boolean[] cancel) {
                if (SyncService.cancelSync) {
                    cancel[0] = true;
                }
                Events.SyncProgress p = new Events.SyncProgress();
                p.database = db;
                p.progress = progress;
                p.status = status;
                bus.post(p);
            }
        });

        app.setOnEndCloudSync(new classes.TNotifyEvent() {
            @Override
            protected void Execute(system.TObject sender) {
                endCloudSync(new pwdbase.TPwdBase(sender));
            }
        });

        app.setOnClipboardCopyText(new pwdmgrapp.TOnClipboardCopyTextEvent() {
            @Override
            protected void Execute(String str) {
                clipboardCopyText(str);
            }
        });

        app.setOnClipboardGetText(new pwdmgrapp.TOnClipboardGetTextEvent() {
            @Override
            protected String Execute() {
                return doClipboardGetText();
            }
        });

        // Supplies the device CA store as PEM text for the core's certificate checks; the argument
        // is not used.
        app.setOnGetRootCertsEvent(new androidmain.TGetCertsEvent() {
            @Override
            protected String Execute(String arg) {
                return getRootCertificates();
            }
        });
        app.getWebSync().setOnIsNetworkAvailable(new pwdbasewebsync.TWebSyncNetworkAvailableEvent() {
            @Override
            protected boolean Execute() {
                return Globals.isNetworkAvailable();
            }
        });
        app.setOnDatabaseOpened(new classes.TNotifyEvent() {
            @Override
            protected void Execute(system.TObject sender) throws NoSuchMethodException {
                doDatabaseOpened(new pwdbase.TPwdBase(sender));
            }
        });
        // Registers the user-logon editor activity with the core's logon UI.
        UserLogonActivity.registerEditor(app.getUserLogonUI(), UserLogonActivity.class);
    }

    /**
     * Builds a tag such as "en_US" and skips the work when it matches the current one. Before
     * initNativeApp has created app, currentLang stays unchanged, so a later call still applies
     * the language.
     */
    private static void initLanguage(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        if (lang.equals(currentLang))
            return;
        if (app != null) {
            app.SetLanguage(lang);
            currentLang = lang;
        }
    }

    /**
     * Must run before T, clipboard, biometric or network helpers are used, since each of them
     * reads appContext or bio.
     */
    public static void initAppContext(Context ctx) {
        appContext = ctx;
        initLanguage(ctx);
        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        bio = new Bio(ctx);
    }

    /**
     * Order matters: the core must exist before initDisplaySettings can pass it the language, and
     * app.Init runs only after preferences and display settings are ready. curActivity must
     * already be set.
     */
    public static void initApplication() {
        initNativeApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(curActivity);
        initDisplaySettings();
        app.Init();
        PurchaseActivity.initBilling(curActivity);
    }

    public static void initDisplaySettings() {
        DisplayMetrics metrics = curActivity.getResources().getDisplayMetrics();
        scaleDP = metrics.density;
        // Width in density-independent pixels, for example 1080 px at density 2.625 gives about
        // 411.4.
        screenWidthDP = metrics.widthPixels / scaleDP;
        // The theme attribute resolves to a raw integer, and any non-zero value counts as a light
        // theme.
        isLightTheme = getThemeInt(R.attr.isLightTheme) != 0;
        iconCache.isLightTheme = isLightTheme;
        initLanguage(curActivity);
    }

    public static void doneActivity() {
        iconCache.clear();
    }

    protected void finalize() throws Throwable
    {
        done();
        super.finalize();
    }

    /**
     * Frees the native core; app must have been created by initNativeApp.
     */
    public static void done() {
        app.Free();
    }

    /**
     * Rounds to the nearest pixel for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
     * so 5; 10 dp at 2.625 gives 26.75, so 26.
     */
    static int dp(int value) {
        return (int)(value * scaleDP + 0.5f);
    }

    /**
     * Runs runInMainThread on the main thread and, from any other thread, blocks the caller until
     * done() or done(result) is called. Subclasses must call one of them, possibly later from a
     * callback, or an off-main caller waits until cancleUiTasks releases it.
     */
    public static abstract class UiTask<Param, Result> implements Runnable {
        /**
         * Shared id counter; increments are serialised on the class lock.
         */
        private static int mIdCounter = 1;
        protected int mId;
        protected Result mResult;
        protected Param mParam;

        public UiTask() {
            synchronized (UiTask.class) {
                mId = mIdCounter++;
            }
        }

        public int getId() { return mId; }

        protected abstract void runInMainThread(Param p);

        public final void run() {
            runInMainThread(mParam);
        }

        /**
         * Wakes the single thread waiting on this task's monitor in execute.
         */
        public void done() {
            synchronized (this) {
                notify();
            }
        }

        public void done(Result res) {
            mResult = res;
            done();
        }

        /**
         * The task is listed in uiTasks only while execute runs and is removed in finally even if
         * run throws. On the main thread, run executes inline, so the result must be set
         * synchronously. Off the main thread, posting happens while holding the monitor, and wait
         * releases it, so done() cannot notify before the caller is waiting.
         */
        public Result execute() {
            synchronized (uiTasks) {
                uiTasks.add(this);
            }
            try {
                if (isUiThread()) {
                    run();
                } else {
                    synchronized (this) {
                        try {
                            uiThreadHandler.post(this);
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait early and execute returns the current
                            // mResult.
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                synchronized (uiTasks) {
                    uiTasks.remove(this);
                }
            }
            return mResult;
        }

        public Result execute(Param p) {
            mParam = p;
            return execute();
        }
    }

    /**
     * Floats are truncated, dimensions are converted to whole pixels for the current display, and
     * any other type returns its raw data, such as a boolean flag or a color. An unresolved
     * attribute yields 0.
     */
    public static int getThemeInt(int attr) {
        int res = 0;
        TypedValue val = new TypedValue();
        if (curActivity.getTheme().resolveAttribute(attr, val, true)) {
            switch (val.type) {
                case TypedValue.TYPE_FLOAT:
                    res = (int)val.getFloat();
                    break;
                case TypedValue.TYPE_DIMENSION:
                    res = (int)val.getDimension(curActivity.getResources().getDisplayMetrics());
                    break;
                default:
                    res = val.data;
                    break;
            }
        }
        return res;
    }

    /**
     * Falls back to black when the attribute has no color.
     */
    public static int getThemeColor(int attr) {
        int res = Color.BLACK;
        int[] attrs = new int[]{attr};
        TypedArray ta = curActivity.obtainStyledAttributes(attrs);
        if (ta.length() > 0) {
            res = ta.getColor(0, Color.BLACK);
        }
        ta.recycle();
        return res;
    }

    /**
     * Only one attribute is requested, so idx 0 is the only index that refers to it.
     */
    public static Drawable getThemeDrawable(int attr, int idx) {
        int[] attrs = new int[]{attr};
        TypedArray ta = curActivity.obtainStyledAttributes(attrs);
        Drawable d = ta.getDrawable(idx);
        ta.recycle();
        return d;
    }

    public static String[] stringListToArray(classes.TStrings value) {
        int count = value.getCount();
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = value.getStrings(i);
        }
        return result;
    }

    /**
     * When filtered, a selected icon's overlay depends on whether the action bar is light, and an
     * unselected icon gets a stronger overlay on a light theme. Only ImageView and Drawable are
     * handled; other objects are ignored.
     */
    public static void setIconFilter(Object o, boolean filtered, boolean selected) {
        if (filtered) {
            int color = 0x40000000;
            if (selected) {
                color = isLightActionBar ? 0x40000000 : 0x10000000;
            } else if (isLightTheme) {
                color = 0x90000000;
            }
            if (o instanceof ImageView) {
                ((ImageView)o).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (o instanceof Drawable) {
                ((Drawable)o).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (o instanceof ImageView) {
                ((ImageView)o).clearColorFilter();
            } else if (o instanceof Drawable) {
                ((Drawable)o).clearColorFilter();
            }
        }
    }

    /**
     * Positions outside the adapter range are ignored. The list scrolls when the row lies before
     * the first visible row or at or after the last one, so a partly shown last row is brought
     * fully into view; for example, with rows 5 to 12 visible, position 12 calls setSelection(12).
     */
    public static void ensureListRowVisible(AdapterView<?> list, int position) {
        if ((position >= 0) && (position < list.getCount())) {
            int pos1 = list.getFirstVisiblePosition();
            int pos2 = list.getLastVisiblePosition();
            if (position < pos1) {
                list.setSelection(position);
            } else if (position >= pos2) {
                list.setSelection(position);
            }
        }
    }
    /**
     * The database argument is not used; the progress screen is opened the same way for any sync.
     */
    static void endCloudSync(pwdbase.TPwdBase db) {
        Intent i = new Intent(appContext, SyncProgressActivity.class);
        SyncProgressActivity.showFromBackground(i);
    }

    /**
     * Each certificate is wrapped in PEM markers; Base64.DEFAULT breaks lines and ends with a
     * newline, so the END marker starts its own line. Any failure returns text beginning with
     * "ERR: " instead of throwing.
     */
    public static String getRootCertificates() {
        String result;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null, null);
            Enumeration<String> aliases = keyStore.aliases();

            StringBuilder builder = new StringBuilder();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                byte[] raw = cert.getEncoded();
                builder.append("-----BEGIN CERTIFICATE-----\n" + new String(Base64.encode(raw, Base64.DEFAULT))
                        + "-----END CERTIFICATE-----\n");
            }
            result = builder.toString();
        } catch (Throwable e) {
            result = "ERR: Error loading CA store: " + e.getMessage();
        }
        return result;
    }

    /**
     * Either a purchase or one of the two registration flags enables premium.
     */
    public static boolean isPremium() {
        return mIsPremium || alwaysRegistered || registeredByDeviceId;
    }

    /**
     * When premium, the core's cloud-sync requests become SyncDb events delivered on the main
     * thread; otherwise the handler is cleared. The stored flag also takes the registration flags
     * into account.
     */
    public static void setPremium(boolean value) {
        if (mIsPremium == value) {
            return;
        }
        mIsPremium = value || alwaysRegistered || registeredByDeviceId;
        if (mIsPremium) {
            app.setOnCloudSync(new pwdmgrapp.TOnCloudSyncEvent() {
                protected void Execute(pwdbase.TPwdBase db, boolean isURIRequest) {
                    postEvent(new Events.SyncDb(db.getId()));
                }
            });
        } else {
            app.setOnCloudSync(null);
        }
    }

    /**
     * Handle of the last active network seen by isNetworkAvailable, or 0 when none is connected.
     */
    private static long mLastNetworkHandle = 0;
    public static boolean isNetworkAvailable() {

        // Returns false until initAppContext has supplied a context.
        if (appContext == null)
            return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isAvailable = (connectivityManager != null) &&
                (connectivityManager.getActiveNetworkInfo() != null) &&
                connectivityManager.getActiveNetworkInfo().isConnected();

        // The handle is also reset to 0 on versions before Android M, even while connected.
        if (isAvailable && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            Network n = connectivityManager.getActiveNetwork();
            if ((n != null) && (n.getNetworkHandle() != mLastNetworkHandle)) {
                mLastNetworkHandle = n.getNetworkHandle();
            }
        } else {
            mLastNetworkHandle = 0;
        }

        return isAvailable;
    }

    /**
     * Non-null once initNativeApp has run; nothing else here reads it.
     */
    private static Globals instance = null;
}
