/*
 * Runs cloud sync on a worker thread: addDatabase queues databases, and sync starts one thread
 * that takes them through next in the order they were added; for each it downloads the cloud copy,
 * merges it on the main thread, saves and uploads. status, statusMsg and curDb are volatile so
 * that other threads can read them while the worker runs, and pending and the start and end of a
 * run are guarded by the object's lock. Progress, the sign-in address and the final refresh go to
 * the app's handlers through app.synchronize, and a progress report is where a cancel request ends
 * the current database. availableDatabases and downloadDatabases list and fetch the cloud files
 * for the caller.
 */
package pas;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import pas.pwdbase_impl.Base;

/**
 * Core of unit pwdbasewebsync: synchronizing databases with their cloud copies, and downloading
 * databases from the cloud.
 */
public class pwdbasewebsync_impl
{
  /** An error whose message the core shows to the user. */
  public static class SyncException extends RuntimeException
  {
    public SyncException(String msg) { super(msg); }
  }

  private static class CancelledException extends RuntimeException {}

  public static class WebSync
  {
    final pwdmgrapp_impl.App app;
    public system.MethodPtr onEndConnectAsync, onIsNetworkAvailable, onProgress;
    public volatile int status = pwdbasewebsync.TWebSyncStatus.wsNew;
    public volatile String statusMsg = "";
    public volatile Base curDb;
    public webdrive_impl.FileStoreDrive curDrive;
    private final LinkedHashSet<Base> pending = new LinkedHashSet<>();
    private volatile boolean cancelled;

    WebSync(pwdmgrapp_impl.App app) { this.app = app; }

    public boolean isNetworkAvailable() {
      // Only an explicit FALSE means offline; any other answer counts as a connection.
      return !Boolean.FALSE.equals(pwdmgrapp_impl.call(onIsNetworkAvailable));
    }

    public void checkNetworkConnection() {
      if (!isNetworkAvailable())
        throw new SyncException("There is no network connection. Connect to the Internet and try again.");
    }

    /** The drives this app has: their codes and display names. */
    public void getDrives(classes_impl.StringList codes, classes_impl.StringList names) {
      codes.Add(webdrive_impl.FileStoreDrive.CODE);
      names.Add(webdrive_impl.FileStoreDrive.NAME);
    }

    public synchronized webdrive_impl.FileStoreDrive drive() {
      // Created once under the lock, so every caller shares one drive and its sign-in state.
      if (curDrive == null)
        curDrive = new webdrive_impl.FileStoreDrive(app.homeDir());
      return curDrive;
    }

    /** Hands the sign-in address to the app (on the main thread); true when it is shown. */
    boolean openAuthUrl(webdrive_impl.WebDrive drive, String url) {
      // A one-slot array lets the lambda hand back the handler's answer.
      Object[] shown = {null};
      webdrive.TWebDrive wrapper = system.wrap(drive, webdrive.TWebDrive::new);
      app.synchronize(() -> shown[0] = pwdmgrapp_impl.call(app.onOpenSyncAuthURL, wrapper, url));
      return Boolean.TRUE.equals(shown[0]);
    }

    void endConnect(webdrive_impl.WebDrive drive) {
      webdrive.TWebDrive wrapper = system.wrap(drive, webdrive.TWebDrive::new);
      pwdmgrapp_impl.call(onEndConnectAsync, wrapper);
    }

    public synchronized void addDatabase(Base db) {
      pending.add(db);
    }

    public synchronized boolean isSyncing(Base db) {
      // True only while a run is going and the database is the current one or still queued.
      return status == pwdbasewebsync.TWebSyncStatus.wsSync && (curDb == db || pending.contains(db));
    }

    public void cancel() {
      cancelled = true;
      // Also stops a sign-in waiting for the browser; before the first drive() call there is
      // nothing to stop.
      if (curDrive != null)
        curDrive.auth.cancel();
    }

    /** Synchronizes the pending databases one by one, in a thread of its own. */
    public synchronized void sync(boolean all) {
      // A call during a run does nothing, but databases added meanwhile are still taken, since
      // next reads pending each time.
      if (status == pwdbasewebsync.TWebSyncStatus.wsSync || pending.isEmpty())
        return;
      status = pwdbasewebsync.TWebSyncStatus.wsSync;
      statusMsg = "";
      cancelled = false;
      new Thread(this::run, "cloud sync").start();
    }

    private synchronized Base next() {
      // The run ends when the queue is empty or the status has left wsSync through a cancel or an
      // error; only a run still in wsSync becomes wsDone, and whatever was queued is dropped.
      if (pending.isEmpty() || status != pwdbasewebsync.TWebSyncStatus.wsSync) {
        if (status == pwdbasewebsync.TWebSyncStatus.wsSync)
          status = pwdbasewebsync.TWebSyncStatus.wsDone;
        pending.clear();
        curDb = null;
        return null;
      }
      // LinkedHashSet hands out databases in the order they were added and holds each only once.
      Base db = pending.iterator().next();
      pending.remove(db);
      curDb = db;
      return db;
    }

    private void run() {
      Base last = null;
      for (Base db; (db = next()) != null; last = db) {
        try {
          syncDb(db);
        } catch (CancelledException e) {
          status = pwdbasewebsync.TWebSyncStatus.wsCancel;
        } catch (IOException | RuntimeException e) {
          statusMsg = "\"" + db.name + "\": " + e.getMessage();
          status = pwdbasewebsync.TWebSyncStatus.wsError;
        }
      }
      // The closing report marks the end with percent -1, and progress never throws for a negative
      // percent.
      progress(last, "", -1);
      app.dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
    }

    /** Reports progress on the main thread; the handler may ask to cancel. */
    void progress(Base db, String text, int percent) {
      boolean[] cancel = {false};
      app.synchronize(() -> pwdmgrapp_impl.call(onProgress, pwdmgrapp_impl.App.wrap(db), text, percent, cancel));
      if (cancel[0])
        cancelled = true;
      // Only reports with a non-negative percent abort, so a cancel takes effect at the next step
      // of syncDb while the closing report still goes through.
      if (cancelled && percent >= 0)
        throw new CancelledException();
    }

    static String cloudPath(Base db) {
      // e.g. the id "{AB-12}" gives FOLDER + "AB-12" + EXT.
      return webdrive_impl.FileStoreDrive.FOLDER + db.id.replaceAll("[{}]", "") + pwdmgrapp_impl.BaseList.EXT;
    }

    /** Reads a database file that came from the cloud. */
    Base readCloudCopy(byte[] data) throws IOException {
      // the temporary folder (the app's cache folder on Android), where no database scan looks
      File tmp = File.createTempFile("cloud", ".pmx");
      try {
        Files.write(tmp.toPath(), data);
        Base copy = Base.readHeader(tmp);
        copy.fileName = tmp.getPath();
        return copy;
      } finally {
        // deleteOnExit is only a fallback; syncDb and cloudHeader delete the file themselves once
        // they are done with it.
        tmp.deleteOnExit();
      }
    }

    /** The header of a database file that came from the cloud. */
    Base cloudHeader(byte[] data) throws IOException {
      Base header = readCloudCopy(data);
      new File(header.fileName).delete();
      return header;
    }

    /** Fetches the cloud copy, merges it into the database, saves it and uploads the result. */
    void syncDb(Base db) throws IOException {
      webdrive_impl.FileStoreDrive drive = drive();
      progress(db, "Connecting to " + drive.name() + "…", 5);
      drive.connect(this);
      progress(db, "Downloading \"" + db.name + "\"…", 30);
      byte[] data = drive.get(cloudPath(db));
      if (data != null) {
        Base remote = readCloudCopy(data);
        try {
          // The cloud copy is opened with the local database's password, so both copies must share
          // it.
          remote.open(db.password);
        } catch (pwdbase_impl.WrongPasswordException e) {
          throw new SyncException("The cloud copy has another password.");
        } finally {
          // The temporary file goes whether opening succeeds or not; by then the content is in
          // memory.
          new File(remote.fileName).delete();
        }
        progress(db, "Merging…", 60);
        // The merge goes through app.synchronize, so it runs on the main thread rather than on the
        // worker.
        app.synchronize(() -> db.syncWith(remote));
      }
      // Set before save, so the new time goes into the saved header and its uploaded copy.
      db.lastSync = system.TDateTime.Now();
      app.autoBackupDatabase(db);
      db.save();
      progress(db, "Uploading \"" + db.name + "\"…", 80);
      // Uploads the file just saved, so the cloud gets exactly the merged and encrypted bytes.
      drive.put(cloudPath(db), Files.readAllBytes(new File(db.fileName).toPath()));
      progress(db, "\"" + db.name + "\" is synchronized.", 100);
    }

    /** The databases in the drive, as file=name pairs. */
    public boolean availableDatabases(String[] login, classes_impl.StringList result) throws IOException {
      checkNetworkConnection();
      webdrive_impl.FileStoreDrive drive = drive();
      drive.connect(this);
      // The login result goes back through the one-slot array.
      login[0] = "drive=" + drive.code();
      for (webdrive_impl.FileInfo f : drive.list(webdrive_impl.FileStoreDrive.FOLDER)) {
        byte[] data = drive.get(webdrive_impl.FileStoreDrive.FOLDER + f.name);
        // Only the readable header is used, so listing needs no password.
        Base header = cloudHeader(data);
        result.Add(f.name + "=" + header.name);
      }
      return true;
    }

    /** Downloads the chosen databases into the first database location. */
    public boolean downloadDatabases(String[] login, classes_impl.StringList chosen) throws IOException {
      webdrive_impl.FileStoreDrive drive = drive();
      drive.connect(this);
      List<String> names = new ArrayList<>();
      for (int i = 0; i < chosen.getCount(); i++)
        names.add(chosen.getName(i).isEmpty() ? chosen.strings.get(i) : chosen.getName(i));
      for (int i = 0; i < names.size(); i++) {
        // With three files the reports are 0, 33 and 66 percent; a cancel ends the loop at the
        // next report.
        progress(null, "Downloading " + names.get(i) + "…", 100 * i / names.size());
        byte[] data = drive.get(webdrive_impl.FileStoreDrive.FOLDER + names.get(i));
        if (data == null)
          throw new SyncException(names.get(i) + " is no longer in " + drive.name() + ".");
        Base header = cloudHeader(data);
        Base known = app.databases.findById(header.id);
        // A known database that is not open is overwritten in place, an open one is not written at
        // all, and an unknown one gets a new file name from availableFileName.
        File target = new File(known != null && !known.active ? known.fileName : app.databases.availableFileName());
        if (known == null || !known.active)
          Files.write(target.toPath(), data);
      }
      progress(null, "", 100);
      // The rescan makes the downloaded files show up in the database list.
      app.databases.scan();
      app.dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return true;
    }
  }
}
