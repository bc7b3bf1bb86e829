/*
 * Runs the core of a password manager. One App object owns the options, the database files found
 * in the locations, two data views (folder contents and search results), the editors and the
 * backups, and it reaches the screen only through MethodPtr handlers. Most actions, such as
 * addRecord, addFolder and customizeFields, follow one order: check the current user's rights,
 * fill an editor, call show() (the screen handler blocks until it closes), apply the values, save
 * with an automatic backup, call done() and refresh the data view. View refreshes go through
 * synchronize, which runs the code at once on the main thread or queues it for checkSynchronize.
 * Every editor shares the Editor steps reset, show, validate (with check and fault) and done.
 */
package pas;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import pas.pwdbase_impl.Base;
import pas.pwdbase_impl.Field;
import pas.pwdbase_impl.Folder;
import pas.pwdbase_impl.Item;
import pas.pwdbase_impl.Record;
import pas.pwdbase_impl.Rights;
import pas.pwdbase_impl.User;

/**
 * Core of unit pwdmgrapp: the application, its database list and options, the data view, the
 * editors and the message boxes.
 */
public class pwdmgrapp_impl
{
  /**
   * Used as the message box title when the flags carry no recognised icon value.
   */
  static String appName = "Password Manager";
  /**
   * Set by the App constructor, so it holds the most recently built App.
   */
  static App theApp;

  static App app(system.PascalObject w) { return system.obj(w); }
  static DataView view(system.PascalObject w) { return system.obj(w); }
  static Editor editor(system.PascalObject w) { return system.obj(w); }
  static EditorField field(system.PascalObject w) { return system.obj(w); }
  static EditorFields fields(system.PascalObject w) { return system.obj(w); }
  static Options options(system.PascalObject w) { return system.obj(w); }
  static UiState uiState(system.PascalObject w) { return system.obj(w); }
  static BaseList databases(system.PascalObject w) { return system.obj(w); }
  static BackupInfo backup(system.PascalObject w) { return system.obj(w); }
  static RecordEditor recordEditor(system.PascalObject w) { return system.obj(w); }
  static DatabaseEditor dbEditor(system.PascalObject w) { return system.obj(w); }
  static PwdGenEditor pwdGen(system.PascalObject w) { return system.obj(w); }

  /**
   * A handler the screen never set is null, and the result is then null; callers read that as "no
   * answer", e.g. newGuid falls back to a UUID, show() counts as cancelled and msgBoxEx as
   * dismissed.
   */
  static Object call(system.MethodPtr handler, Object... args) {
    return handler == null ? null : handler.Call(args);
  }

  public static class App
  {
    public final Options options = new Options();
    /**
     * Field initializers run in declaration order, before the constructor body, so every part
     * below is built with this App before theApp is assigned.
     */
    public final BaseList databases = new BaseList(this);
    public final DataView dataView = new DataView(this);
    public final DataView searchResults = new DataView(this);
    public final RecordEditor recordEditor = new RecordEditor(this);
    public final FolderEditor folderEditor = new FolderEditor(this);
    public final DatabaseEditor dbEditor = new DatabaseEditor(this);
    public final PwdGenEditor pwdGen = new PwdGenEditor(this);
    public final UserLogonEditor userLogon = new UserLogonEditor(this);
    public final FieldListEditor fieldList = new FieldListEditor(this);
    public final UiState uiState = new UiState(this);
    public final pwdbasewebsync_impl.WebSync webSync = new pwdbasewebsync_impl.WebSync(this);
    public final BackupList backups = new BackupList();
    public String language = "";
    public long lastActivity;
    /**
     * The thread that constructs the App counts as the main thread for synchronize.
     */
    final Thread mainThread = Thread.currentThread();
    /**
     * A concurrent queue, since worker threads add code while the main thread polls it in
     * checkSynchronize.
     */
    private final ConcurrentLinkedQueue<Runnable> synchronizeQueue = new ConcurrentLinkedQueue<>();

    public system.MethodPtr onWakeMainThread, onExecuteBlockingTasks, onIsTickAllowed, onCloseModalForms,
        onEnterDbPassword, onDatabaseOpened, onClipboardCopyText, onClipboardGetText, onMsgBox,
        onShowDatabaseProps, onCloudSync, onOpenSyncAuthURL, onEndCloudSync, onCreateGUID, onGetRootCerts;

    public App() {
      theApp = this;
    }

    public pwdmgrapp.TPwdMgrApp wrapper() {
      return system.wrap(this, pwdmgrapp.TPwdMgrApp::new);
    }

    static pwdbase.TPwdBase wrap(Base db) {
      return system.wrap(db, pwdbase.TPwdBase::new);
    }

    public String newGuid() {
      Object guid = call(onCreateGUID);
      // Prefers the GUID from the platform handler; without one, a random UUID is wrapped in
      // braces.
      return guid != null ? (String) guid : "{" + java.util.UUID.randomUUID() + "}";
    }

    /** Runs the code on the main thread, through OnWakeMainThread and CheckSynchronize, and waits. */
    public void synchronize(Runnable code) {
      // Without a wake handler nothing would ever drain the queue, so the code then runs on the
      // calling thread as well.
      if (Thread.currentThread() == mainThread || onWakeMainThread == null) {
        code.run();
        return;
      }
      // Queued before the wake call, so the code is already there when the main thread reacts and
      // calls checkSynchronize; the caller returns right after the wake call.
      synchronizeQueue.add(code);
      call(onWakeMainThread, wrapper());
    }

    public void checkSynchronize() {
      // Drains until the queue is empty, including code queued while earlier code runs.
      for (Runnable code; (code = synchronizeQueue.poll()) != null; )
        code.run();
    }

    // ---- message boxes

    private static final String[][] BUTTONS = {{"OK"}, {"OK", "Cancel"}, {"Abort", "Retry", "Ignore"},
        {"Yes", "No", "Cancel"}, {"Yes", "No"}, {"Retry", "Cancel"}};
    /**
     * Parallel to BUTTONS row by row: the n-th caption of a row answers the n-th id, and the row
     * index comes from the low four bits of the flags.
     */
    private static final int[][] IDS = {{pwdbase.IDOK}, {pwdbase.IDOK, pwdbase.IDCANCEL},
        {pwdbase.IDABORT, pwdbase.IDRETRY, pwdbase.IDIGNORE}, {pwdbase.IDYES, pwdbase.IDNO, pwdbase.IDCANCEL},
        {pwdbase.IDYES, pwdbase.IDNO}, {pwdbase.IDRETRY, pwdbase.IDCANCEL}};

    public int msgBox(String msg, int flags) {
      String title;
      // Bits 0x70 pick the title from the icon flag; any other value there gives appName.
      switch (flags & 0x70) {
        case pwdbase.MB_ICONERROR: title = "Error"; break;
        case pwdbase.MB_ICONQUESTION: title = "Confirm"; break;
        case pwdbase.MB_ICONWARNING: title = "Warning"; break;
        case pwdbase.MB_ICONINFORMATION: title = "Information"; break;
        default: title = appName;
      }
      // Unknown button kinds fall back to row 0, a lone OK; e.g. kind 4 shows Yes and No and
      // answers IDYES or IDNO.
      int kind = flags & 0xF;
      if (kind >= BUTTONS.length)
        kind = 0;
      String[] b = BUTTONS[kind];
      // Missing captions are passed as "", so the handler always gets three button texts.
      return msgBoxEx(msg, title, b[0], b.length > 1 ? b[1] : "", b.length > 2 ? b[2] : "", flags, IDS[kind]);
    }

    /** Shows the box; the handler answers the position of the button pressed, 0 when dismissed. */
    int msgBoxEx(String msg, String title, String b1, String b2, String b3, int flags, int[] ids) {
      Object answer = call(onMsgBox, title, msg, b1, b2, b3, flags);
      int pos = answer == null ? 0 : (Integer) answer;
      // Maps the 1-based position to the row's id; e.g. position 2 in a Yes/No/Cancel box returns
      // IDNO.
      if (pos >= 1 && pos <= ids.length)
        return ids[pos - 1];
      // When the box is dismissed or the position is out of range, Cancel is preferred, then No,
      // so closing a Yes/No box counts as No; the other rows give IDCANCEL.
      for (int id : ids)
        if (id == pwdbase.IDCANCEL)
          return id;
      for (int id : ids)
        if (id == pwdbase.IDNO)
          return id;
      return pwdbase.IDCANCEL;
    }

    public void error(String msg) {
      msgBox(msg, pwdbase.MB_ICONERROR);
    }

    public boolean confirm(String msg) {
      // Only a Yes press counts; a dismissed Yes/No box gives IDNO through the fallback in
      // msgBoxEx.
      return msgBox(msg, pwdbase.MB_YESNO | pwdbase.MB_ICONQUESTION) == pwdbase.IDYES;
    }

    // ---- current database and folder

    public Base curDb() {
      // At the top level there is no current folder, so there is no current database either.
      Folder f = dataView.curFolder;
      return f == null ? null : f.base();
    }

    public String homeDir() {
      // The first location is the home folder; with no locations, %HOME% expands to "".
      return databases.locations.getCount() > 0 ? databases.locations.strings.get(0) : "";
    }

    public String expandConstants(String text) {
      // Every occurrence is replaced, and the match is case-sensitive.
      return text.replace("%HOME%", homeDir());
    }

    public boolean refresh(pwdmgrapp.TRefreshOptions options) {
      // Rescans the database files only when asked to; the view is rebuilt in every case, and the
      // result is always true.
      if (options.Contains(pwdmgrapp.TRefreshOption.roReloadDatabases))
        databases.scan();
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return true;
    }

    // ---- open, save, close

    public boolean openDb(Base db) {
      // An open database is used as it is, and no password is asked.
      if (db.active)
        return true;
      try {
        // A wrong password turns into false, so askDbPassword asks again with the next attempt
        // number; any other IOException leaves the loop and ends in the error box.
        if (!askDbPassword(db, pwd -> {
          try {
            db.open(pwd);
            return true;
          } catch (pwdbase_impl.WrongPasswordException e) {
            return false;
          }
        }))
          return false;
      } catch (IOException e) {
        error("Cannot open \"" + db.name + "\": " + e.getMessage());
        return false;
      }
      // If the logon is cancelled or impossible, the database that was just opened is closed
      // again, so it never stays open without a user.
      if (db.requireLogon && !logonUser(db)) {
        db.close();
        dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
        return false;
      }
      // The screen is told about the opened database before the view moves into it.
      call(onDatabaseOpened, wrap(db));
      dataView.setCurFolder(db);
      return true;
    }

    /** Asks a user and password (the logon dialog refuses a wrong one); false when cancelled. */
    public boolean logonUser(Base db) {
      // A database without users cannot be logged on to, so openDb closes a database that requires
      // a logon but has no users.
      if (db == null || db.users.isEmpty())
        return false;
      UserLogonEditor ed = userLogon;
      ed.setup(db);
      boolean ok = ed.show();
      // The user is set only when the screen reports success; user() reads the name and password
      // the screen left in the fields.
      if (ok)
        db.curUser = ed.user();
      ed.done();
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return ok;
    }

    /**
     * Leaves the current user: back to the default user, who may do everything, or, where the
     * database requires a logon, to a guest who may do nothing until the next logon.
     */
    public void logoffUser(Base db) {
      // Does nothing when no user is logged on.
      if (db == null || db.curUser == null)
        return;
      db.curUser = null;
      if (db.requireLogon) {
        db.curUser = new User();
        // canLogon treats a user with an empty name as not logged on, so the guest may log on
        // again.
        db.curUser.rights = "";
      }
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
    }

    public boolean saveDatabaseEx(Base db, boolean createBackup) {
      try {
        // The backup copies the file as it is on disk, before save overwrites it, so it holds the
        // previously saved state.
        if (createBackup && options.autoBackup)
          autoBackupDatabase(db);
        // A failing backup throws before the save and stops it; both failures end in the same
        // error box and return false.
        db.save();
        return true;
      } catch (IOException e) {
        error("Cannot save \"" + db.name + "\": " + e.getMessage());
        return false;
      }
    }

    public void saveIfNeeded(Base db) {
      // Closed or unchanged databases are not written.
      if (db.active && db.modified)
        saveDatabaseEx(db, true);
    }

    /** Closes the database, after its cloud sync if one runs (the app shows its progress meanwhile). */
    public void closeDb(Base db) {
      // The order is: end the cloud sync, save pending changes, close, then update the view.
      if (webSync.isSyncing(db))
        call(onEndCloudSync, wrap(db));
      saveIfNeeded(db);
      db.close();
      // If the view was inside this database, it moves to the top level; otherwise a plain refresh
      // shows the database as closed.
      if (dataView.curFolder != null && dataView.curFolder.base() == db)
        dataView.setCurFolder(null);
      else
        dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
    }

    public boolean closeQueryAllDbs() {
      // Iterates a snapshot of the list, so changes made to it by the handlers called here cannot
      // disturb the loop.
      for (Base db : new ArrayList<>(databases))
        if (db.active) {
          if (webSync.isSyncing(db))
            call(onEndCloudSync, wrap(db));
          saveIfNeeded(db);
          db.close();
        }
      // Leaving the folder also refreshes the view; when already at the top level, only a refresh
      // is needed.
      if (dataView.curFolder != null)
        dataView.setCurFolder(null);
      else
        dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return true;
    }

    // ---- backups

    /** Copies the database file into the backup folder, keeping the newest AutoBackupCount. */
    public void autoBackupDatabase(Base db) throws IOException {
      File file = new File(db.fileName);
      String path = expandConstants(options.autoBackupPath);
      // No backup is made when the database file was never written or no backup folder is set.
      if (!file.exists() || path.isEmpty())
        return;
      File dir = new File(path);
      dir.mkdirs();
      // Strips the last extension only; e.g. "db1.pmx" becomes "db1".
      String name = file.getName().replaceFirst("\\.[^.]*$", "");
      // Gives names such as "db1_<milliseconds>.pmx"; the time keeps successive backups apart.
      File backup = new File(dir, name + "_" + System.currentTimeMillis() + BaseList.EXT);
      Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
      // COPY_ATTRIBUTES copied the source's modification time, so it is reset to now; BackupList
      // sorts by this time, and the new copy must count as newest.
      backup.setLastModified(System.currentTimeMillis());
      BackupList list = new BackupList();
      list.read(path);
      int kept = 0;
      // The list is newest first and only this database's id is counted, so the first
      // autoBackupCount copies stay; e.g. with count 5 and 7 backups, the 6th and 7th are deleted.
      // Backups of other databases in the same folder are left alone.
      for (BackupInfo info : list)
        if (info.dbId.equals(db.id) && ++kept > options.autoBackupCount)
          new File(info.fileName).delete();
    }

    public boolean restoreDatabase(String fileName) {
      Base backup;
      try {
        // Only the header is read, which gives the name for the question and the id to match.
        backup = Base.readHeader(new File(fileName));
      } catch (IOException e) {
        error(e.getMessage());
        return false;
      }
      if (!confirm("Restore \"" + backup.name + "\" from this backup? Its current content will be replaced."))
        return false;
      // Matched by id rather than file name, so a backup goes back over the database it came from
      // even after a rename; an unknown id goes to a new file in the first location.
      Base db = databases.findById(backup.id);
      String target = db != null ? db.fileName : databases.availableFileName();
      // An open target is closed first, saving its pending changes, before its file is
      // overwritten.
      if (db != null && db.active)
        closeDb(db);
      try {
        Files.copy(new File(fileName).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        error(e.getMessage());
        return false;
      }
      // The old entry is dropped, and scan reads the header of the restored file afresh.
      if (db != null)
        databases.remove(db);
      databases.scan();
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return true;
    }

    // ---- items

    public String fieldDisplayText(Field f) {
      // An empty value shows blank, whatever the field type.
      if (f.value.isEmpty())
        return "";
      // Password fields show the placeholder, never the stored text.
      if (f.subType == pwdbase.fstPassword)
        return pwdbase.strEmptyPass;
      // A set yes/no field shows the field's own name.
      if (f.type == pwdbase.ftBoolean)
        return f.name;
      // Dates are stored as a TDateTime number in text; text that does not parse is shown as it
      // is.
      if (f.type == pwdbase.ftDateTime) {
        try {
          double d = Double.parseDouble(f.value);
          return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(system.TDateTime.toDate(d));
        } catch (NumberFormatException e) {
          return f.value;
        }
      }
      return f.value;
    }

    public void clipboardCopyProtected(String text) {
      call(onClipboardCopyText, text);
      // With zero or fewer seconds, the copied text is never cleared.
      int seconds = options.protectedClipboardTime;
      if (seconds <= 0)
        return;
      // The wait runs on its own daemon thread, so it does not keep the program alive at exit, and
      // an interrupt ends it without clearing.
      Thread clear = new Thread(() -> {
        try {
          // The multiplication is done as a long, so large settings cannot overflow an int.
          Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
          return;
        }
        // Runs on the main thread and clears only if the clipboard still holds this text, so
        // anything copied since then stays.
        synchronize(() -> {
          if (text.equals(call(onClipboardGetText)))
            call(onClipboardCopyText, "");
        });
      }, "clipboard clear");
      clear.setDaemon(true);
      clear.start();
    }

    /**
     * The check may throw IOException, as db.open does; askDbPassword passes such failures on.
     */
    interface PasswordCheck
    {
      boolean accept(String password) throws IOException;
    }

    /** Asks the database password (attempt from 1) until the check accepts it; false when cancelled. */
    private boolean askDbPassword(Base db, PasswordCheck check) throws IOException {
      for (int attempt = 1; ; attempt++) {
        // A one-element array lets the handler hand back the typed password through pwd[0]; an
        // answer other than TRUE means cancelled.
        String[] pwd = {""};
        if (!Boolean.TRUE.equals(call(onEnterDbPassword, wrap(db), attempt, pwd)))
          return false;
        // A rejected password shows an error and loops with attempt + 1; e.g. the second try
        // passes 2 to the handler.
        if (check.accept(pwd[0]))
          return true;
        error("The password for \"" + db.name + "\" is wrong.");
      }
    }

    /** Asks the database password again before a protected value is shown. */
    public boolean checkDbPassword(Base db) {
      try {
        // Compares with the password the open database already holds, without reopening it; only
        // the check could throw the IOException, and equals does not.
        return askDbPassword(db, db.password::equals);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }

    /** The records below the folder whose values match the search. */
    public boolean doSearch(Folder folder, String text, boolean ignoreCase, boolean recursive,
        boolean exactMatch, boolean skipAuxFields) {
      List<Item> found = new ArrayList<>();
      // A missing folder or empty text searches nothing; the text is folded once here and each
      // value is folded in search.
      if (folder != null && !text.isEmpty())
        search(folder, pwdbase_impl.fold(text, ignoreCase), ignoreCase, recursive, exactMatch, skipAuxFields, found);
      // The results replace the search view's contents even when empty, and the result says
      // whether anything was found.
      searchResults.setResults(found);
      return !found.isEmpty();
    }

    private void search(Folder folder, String text, boolean ignoreCase, boolean recursive, boolean exactMatch,
        boolean skipAuxFields, List<Item> found) {
      // Walks the items in sorted order, so the results follow the view's order; subfolders are
      // searched where they appear.
      for (Item item : folder.sortedItems()) {
        if (item instanceof Folder) {
          if (recursive)
            search((Folder) item, text, ignoreCase, true, exactMatch, skipAuxFields, found);
          continue;
        }
        Record rec = (Record) item;
        // Uses the fields of the folder being searched; the first matching field adds the record,
        // and break keeps it from being added twice.
        for (Field f : folder.fields) {
          // Password fields are never searched; with skipAuxFields, subtypes from fstCreated
          // upward are skipped too.
          if (f.subType == pwdbase.fstPassword || (skipAuxFields && f.subType >= pwdbase.fstCreated))
            continue;
          String value = pwdbase_impl.fold(rec.value(f), ignoreCase);
          // Exact mode compares the whole folded value, otherwise a substring; e.g. "mail" matches
          // "Gmail" only when not exact.
          if (exactMatch ? value.equals(text) : value.contains(text)) {
            found.add(rec);
            break;
          }
        }
      }
    }

    /** Adds or edits a database through the database editor; null when cancelled. */
    public Base addDatabase(Base db) {
      DatabaseEditor ed = dbEditor;
      boolean isNew = db == null;
      // Null means a new database: a fresh Base with a new GUID.
      if (isNew) {
        db = new Base();
        db.id = newGuid();
      }
      ed.setup(db, isNew);
      if (!ed.show()) {
        ed.done();
        return null;
      }
      // The editor works on the copy eDb; its values reach db only after show() reported success.
      Base edb = ed.eDb;
      db.name = edb.name;
      db.description = edb.description;
      db.cloudProvider = ed.cloudProvider;
      // The placeholder means the password was kept, so db keeps its current one.
      if (!edb.password.equals(pwdbase.strEmptyPass))
        db.password = edb.password;
      // A new database gets a free file name and the default fields, and is marked active, so
      // saveIfNeeded and closeDb treat it as open.
      if (isNew) {
        db.fileName = databases.availableFileName();
        db.fields.createDefault();
        db.active = true;
      }
      db.touch();
      // A backup is made only when editing, since a new database has no file yet.
      boolean saved = saveDatabaseEx(db, !isNew);
      ed.done();
      if (!saved)
        return null;
      // A new database joins the sorted list only after it was saved.
      if (isNew)
        databases.addSorted(db);
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return db;
    }

    /** Adds a folder to the current folder, or edits the current folder. */
    public Folder addFolder(boolean edit) {
      Folder cur = dataView.curFolder;
      Base db = curDb();
      // Editing needs the EDIT right, a new folder the ADD right; at the top level there is no
      // folder, and nothing happens.
      if (cur == null || !db.userHasRights(edit ? Rights.EDIT : Rights.ADD))
        return null;
      FolderEditor ed = folderEditor;
      ed.setup(edit ? cur : null);
      if (!ed.show()) {
        ed.done();
        return null;
      }
      Folder folder = edit ? cur : new Folder();
      // The name comes from the "name" field and the icon from position 1, the "image" field that
      // FolderEditor.setup adds second.
      folder.name = ed.fields.byName("name").value.trim();
      folder.imageIndex = ed.fields.get(1).getAsInteger();
      if (!edit) {
        folder.id = newGuid();
        Template t = ed.template();
        // No template ("Default") gives the default fields; a template replaces the new folder's
        // fields with its own.
        if (t == null)
          folder.fields.createDefault();
        else
          t.apply(folder);
        cur.items.addItem(folder);
      }
      folder.touch();
      // The folder is returned whether or not the save succeeded.
      saveDatabaseEx(db, true);
      ed.done();
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return folder;
    }

    /** Opens the current record (editMode) or a new one in the current folder. */
    public Record addRecord(boolean editMode) {
      Folder folder = dataView.curFolder;
      if (folder == null)
        return null;
      Base db = folder.base();
      Record rec;
      if (editMode) {
        // Edit mode needs the current item to be a record; a current folder or nothing gives null.
        if (!(dataView.curRecord instanceof Record))
          return null;
        rec = (Record) dataView.curRecord;
      } else {
        if (!db.userHasRights(Rights.ADD))
          return null;
        rec = new Record();
        // The parent is set before the editor opens, because setup reads the record's folder; only
        // non-empty default values are prefilled.
        rec.parent = folder.items;
        for (Field f : folder.fields)
          if (!f.defaultValue.isEmpty())
            rec.values.put(f.id, f.defaultValue);
      }
      RecordEditor ed = recordEditor;
      // Editing without the EDIT right opens read-only, and a read-only editor never applies its
      // values (next check).
      ed.setup(rec, editMode, editMode && !db.userHasRights(Rights.EDIT));
      if (!ed.show() || ed.readOnly) {
        ed.done();
        return null;
      }
      ed.apply();
      // One time stamp serves as the modified date and, for a new record, as the created date.
      double now = system.TDateTime.Now();
      setDate(folder, rec, pwdbase.fstModified, now);
      if (!editMode) {
        // A new record gets its id and its place in the folder only after the values are applied.
        rec.id = newGuid();
        setDate(folder, rec, pwdbase.fstCreated, now);
        folder.items.addItem(rec);
      }
      Field by = folder.fields.bySubType(pwdbase.fstModifiedBy);
      if (by != null)
        rec.values.put(by.id, db.curUser != null ? db.curUser.name : "");
      rec.touch();
      saveDatabaseEx(db, true);
      ed.done();
      // The edited or new record becomes the current one, and the refresh is reported as a data
      // change.
      dataView.curRecord = rec;
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urData);
      return rec;
    }

    private static void setDate(Folder folder, Record rec, int subType, double date) {
      // Folders without a field of this subtype are skipped; the TDateTime number is stored as
      // text.
      Field f = folder.fields.bySubType(subType);
      if (f != null)
        rec.values.put(f.id, Double.toString(date));
    }

    /**
     * Deletes the items marked in the view (the folder's or the search results) after asking; at
     * the top level, the marked closed database files.
     */
    public boolean deleteSelected(DataView view) {
      List<Item> marked = view.selectedItems();
      // Asks with the number of marked items, e.g. "Delete the 3 marked item(s)?"; no marks or a
      // No answer deletes nothing.
      if (marked.isEmpty() || !confirm("Delete the " + marked.size() + " marked item(s)?"))
        return false;
      // The top level is decided by the main data view's folder, even when the view passed is the
      // search results.
      if (dataView.curFolder == null) {
        for (Item item : marked) {
          Base db = (Base) item;
          // The first open database, or a view that does not allow deleting closed databases,
          // stops the loop with a message; items handled before it are already deleted.
          if (db.active || !view.allowClosedDatabaseDelete) {
            error("Close \"" + db.name + "\" before deleting it.");
            return false;
          }
          new File(db.fileName).delete();
          databases.remove(db);
        }
      } else {
        Base db = curDb();
        // Without the DELETE right the method returns false with no message, and the marks stay.
        if (!db.userHasRights(Rights.DELETE))
          return false;
        double now = system.TDateTime.Now();
        for (Item item : marked) {
          // Each item leaves its own parent list, since search results may come from different
          // folders; its id and the deletion time go into db.deleted.
          item.parent.remove(item);
          db.deleted.put(item.id, now);
        }
        db.touch();
        saveDatabaseEx(db, true);
      }
      // The marks are cleared in the view that was passed, and the main view is refreshed.
      view.selected.clear();
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
      return true;
    }

    /** Shows the fields and sections of the current folder for change; saving applies them. */
    public void customizeFields() {
      Folder folder = dataView.curFolder;
      Base db = curDb();
      // Needs the FIELDS right; at the top level there is no folder, and nothing happens.
      if (folder == null || !db.userHasRights(Rights.FIELDS))
        return;
      FieldListEditor ed = fieldList;
      ed.setup(folder);
      // A cancel or a read-only editor leaves the folder's fields as they were.
      if (!ed.show() || ed.readOnly) {
        ed.done();
        return;
      }
      ed.apply();
      folder.touch();
      saveDatabaseEx(db, true);
      ed.done();
      dataView.update(pwdmgrapp.TDataViewUpdateReason.urAll);
    }

    public String fieldTypeText(int type, int subType) {
      String name = FieldEditor.TYPES.getOrDefault(type, "");
      String option = FieldEditor.options(type).getOrDefault(subType, "");
      // e.g. a text type with the password subtype gives "Text, Password"; subtype 0 gives "Text",
      // and an unknown type gives "".
      return option.isEmpty() || subType == 0 ? name : name + ", " + option;
    }

    /** Asks the app to synchronize the database with its cloud copy (OnCloudSync, set while premium). */
    public void cloudSync(Base db, boolean silent) {
      // Only an open database with a cloud provider is synchronized.
      if (db != null && db.active && !db.cloudProvider.isEmpty())
        call(onCloudSync, wrap(db), silent);
    }

    public boolean webAvailableDatabases(String[] login, classes_impl.StringList result) {
      try {
        return webSync.availableDatabases(login, result);
      } catch (IOException e) {
        // Availability failures are rethrown as SyncException for the caller, while
        // downloadDatabases below shows an error box and returns false.
        throw new pwdbasewebsync_impl.SyncException(e.getMessage());
      }
    }

    public boolean webDownloadDatabases(String[] login, classes_impl.StringList chosen) {
      try {
        return webSync.downloadDatabases(login, chosen);
      } catch (IOException | RuntimeException e) {
        error(e.getMessage());
        return false;
      }
    }

    public String passwordGenerator(boolean standalone) {
      PwdGenEditor ed = pwdGen;
      ed.setup(standalone);
      boolean ok = ed.show();
      ed.done();
      // The generated password is returned only when the generator was confirmed, otherwise "".
      return ok ? ed.fields.byName("Result").value : "";
    }
  }

  /**
   * Holds the settings read by App: autoBackupCount copies per database, the backup folder (may
   * contain %HOME%), the minimum password length in characters, and the clipboard clearing time in
   * seconds (zero or less never clears).
   */
  public static class Options
  {
    public boolean autoBackup = true;
    public int autoBackupCount = 5;
    public String autoBackupPath = "";
    public int minDatabasePassword = 4;
    public int protectedClipboardTime = 30;
  }

  /** The folders searched for databases; each location is a string. */
  public static class DbLocations extends classes_impl.StringList
  {
    /**
     * Filled with a counter by availableFileName; e.g. 3 gives "db3.pmx".
     */
    public final String fileNameTemplate = "db%d" + BaseList.EXT;
  }

  /** The databases found in the locations, by name. */
  public static class BaseList extends ArrayList<Base>
  {
    /**
     * The same extension marks database files and their backups.
     */
    static final String EXT = ".pmx";
    final App app;
    public final DbLocations locations = new DbLocations();
    public boolean autoSave;

    BaseList(App app) { this.app = app; }

    public Base findById(String id) {
      // Returns the first database with this id; restoreDatabase treats a null result as an
      // unknown id.
      return pwdbase_impl.first(this, db -> db.id.equals(id));
    }

    /** Reads the database files of every location; open databases stay as they are. */
    public boolean scan() {
      List<Base> found = new ArrayList<>();
      for (String location : locations.strings) {
        // A location that cannot be listed gives null and is skipped.
        File[] files = new File(location).listFiles((dir, name) -> name.endsWith(EXT));
        if (files == null)
          continue;
        for (File file : files) {
          Base known = byFile(file.getPath());
          try {
            // Open databases keep their object, so their state survives a rescan; closed ones are
            // read again from the file header.
            found.add(known != null && known.active ? known : Base.readHeader(file));
          } catch (IOException e) {
            // not a database file: not listed
          }
        }
      }
      // Open databases whose files are no longer found in any location stay listed.
      for (Base db : this)
        if (db.active && !found.contains(db))
          found.add(db);
      // The list is rebuilt in name order from what was found.
      clear();
      for (Base db : found)
        addSorted(db);
      // Always true.
      return true;
    }

    private Base byFile(String fileName) {
      return pwdbase_impl.first(this, db -> db.fileName.equals(fileName));
    }

    void addSorted(Base db) {
      int i = 0;
      // Inserts after all names that compare equal ignoring case, so equal names keep the order
      // they were added in; e.g. "beta" goes after an existing "Beta".
      while (i < size() && get(i).name.compareToIgnoreCase(db.name) <= 0)
        i++;
      add(i, db);
    }

    /** A file name in the first location that no file has yet. */
    public String availableFileName() {
      // Expects at least one location, since the first is always used.
      String dir = locations.strings.get(0);
      // Counts up from 1 to the first free name; e.g. with db1.pmx and db2.pmx present, it gives
      // db3.pmx.
      for (int n = 1; ; n++) {
        File f = new File(dir, String.format(locations.fileNameTemplate, n));
        if (!f.exists())
          return f.getPath();
      }
    }
  }

  public static class BackupInfo
  {
    public String dbName = "";
    public String dbId = "";
    /**
     * The file's modification time as a TDateTime number; BackupList sorts on it.
     */
    public double fileTime;
    public String fileName = "";
  }

  /** The backups in a folder, newest first. */
  public static class BackupList extends ArrayList<BackupInfo>
  {
    public void read(String path) {
      // Cleared first, so reading again does not add entries twice; a folder that cannot be listed
      // leaves the list empty.
      clear();
      File[] files = new File(path).listFiles((dir, name) -> name.endsWith(BaseList.EXT));
      if (files == null)
        return;
      for (File file : files) {
        try {
          Base header = Base.readHeader(file);
          BackupInfo info = new BackupInfo();
          info.dbName = header.name;
          info.dbId = header.id;
          info.fileName = file.getPath();
          info.fileTime = system.TDateTime.fromDate(new java.util.Date(file.lastModified()));
          add(info);
        } catch (IOException e) {
          // not a backup
        }
      }
      // Newest first; equal times are ordered by file name, descending.
      sort((a, b) -> a.fileTime != b.fileTime ? Double.compare(b.fileTime, a.fileTime) : b.fileName.compareTo(a.fileName));
    }
  }

  /** The items of the current folder, or the databases at the top level; or search results. */
  public static class DataView extends ArrayList<Item>
  {
    final App app;
    public Folder curFolder;
    /**
     * Any item can be current, not only records; addRecord checks for a Record itself.
     */
    public Item curRecord;
    public boolean allowClosedDatabaseDelete;
    public system.MethodPtr onUpdate;
    /**
     * Compared by identity, so a mark follows the exact object shown and not an equal one.
     */
    final Set<Item> selected = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Non-null makes this a search view, whose contents refill leaves as they are.
     */
    private List<Item> results;

    DataView(App app) { this.app = app; }

    /** Moves the view to the folder; the same folder again changes nothing. */
    public void setCurFolder(Folder folder) {
      // Choosing the same folder again causes no refresh.
      if (folder == curFolder)
        return;
      // The folder, record and marks change on the main thread together with the refill, so the
      // screen sees them change at once.
      app.synchronize(() -> {
        curFolder = folder;
        curRecord = null;
        selected.clear();
        refill(pwdmgrapp.TDataViewUpdateReason.urAll);
      });
    }

    /** A new current record is reported as a change of the selection. */
    public void setCurRecord(Item item) {
      curRecord = item;
      // Only the current record changes; the items are rebuilt as for any update.
      update(pwdmgrapp.TDataViewUpdateReason.urSelection);
    }

    void setResults(List<Item> found) {
      // Kept non-null even when empty, so later refills keep the search contents.
      results = found;
      clear();
      addAll(found);
    }

    /** Rebuilds the items on the main thread and reports the change. */
    public void update(int reason) {
      app.synchronize(() -> refill(reason));
    }

    private void refill(int reason) {
      // A normal view is rebuilt from the databases or the folder's sorted items, and marks of
      // items no longer shown are dropped.
      if (results == null) {
        clear();
        if (curFolder == null)
          addAll(app.databases);
        else
          addAll(curFolder.sortedItems());
        selected.retainAll(this);
      }
      // onUpdate is called for search views as well, with the reason passed in.
      call(onUpdate, system.wrap(this, pwdmgrapp.TDataView::new), new pwdmgrapp.TDataViewUpdateReason(reason));
    }

    public List<Item> selectedItems() {
      List<Item> list = new ArrayList<>();
      // Follows the view's order, not the set's.
      for (Item item : this)
        if (selected.contains(item))
          list.add(item);
      return list;
    }

    /**
     * The index is a position in the view's current list.
     */
    public void setSelected(int index, boolean value) {
      if (value)
        selected.add(get(index));
      else
        selected.remove(get(index));
    }
  }

  /** What the menus allow, from the current database, folder, selection and user. */
  public static class UiState
  {
    final App app;

    UiState(App app) { this.app = app; }

    private boolean can(String rights) {
      Base db = app.curDb();
      // Rights count only for an open current database; the top level allows nothing.
      return db != null && db.active && db.userHasRights(rights);
    }

    public boolean canAddItem() { return can(Rights.ADD); }
    public boolean canCustomizeFields() { return can(Rights.FIELDS); }

    public boolean canEditFolder() {
      // can() being true means there is a current folder; the top folder of a database (no parent)
      // cannot be edited here.
      return can(Rights.EDIT) && app.dataView.curFolder.parent != null;
    }

    public boolean canDelete() {
      // inside a database the marks may be on the search results
      if (app.dataView.selected.isEmpty() && (app.dataView.curFolder == null || app.searchResults.selected.isEmpty()))
        return false;
      // At the top level, any open marked database forbids deleting, and closed ones need
      // allowClosedDatabaseDelete.
      if (app.dataView.curFolder == null) {
        for (Item item : app.dataView.selected)
          if (((Base) item).active)
            return false;
        return app.dataView.allowClosedDatabaseDelete;
      }
      return can(Rights.DELETE);
    }

    public boolean canLogon() {
      Base db = app.curDb();
      // A logon is offered when the database has users and either nobody or the nameless guest is
      // logged on.
      return db != null && !db.users.isEmpty() && (db.curUser == null || db.curUser.name.isEmpty());
    }

    public boolean canLogoff() {
      Base db = app.curDb();
      // Logging off needs a named user.
      return db != null && db.curUser != null && !db.curUser.name.isEmpty();
    }

    public boolean canWebSync() {
      Base db = app.curDb();
      return db != null && db.active && !db.cloudProvider.isEmpty();
    }
  }

  // ---- editors

  public static class EditorField
  {
    public String name = "";
    public String title = "";
    public String value = "";
    public int index;
    public int ctrlIndex;
    public boolean readOnly;

    public boolean getAsBoolean() {
      // "" and "0" read as false; anything else, e.g. "yes", reads as true.
      return !value.isEmpty() && !value.equals("0");
    }

    public void setAsBoolean(boolean b) {
      // Writes "1" or "", which getAsBoolean reads back the same way.
      value = b ? "1" : "";
    }

    public int getAsInteger() {
      try {
        // Surrounding spaces are ignored, e.g. " 12 " gives 12; text that is not a number, or is
        // out of int range, gives 0.
        return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
  }

  public static class RecordEditorField extends EditorField
  {
    public Field field;
    /**
     * False while the value holds the placeholder instead of the stored password; see
     * loadProtectedField.
     */
    public boolean protectedLoaded = true;
  }

  /** A field or, with type 0, a section of the field list editor. */
  public static class FieldsEditorField extends EditorField
  {
    /**
     * Zero for a field that is not yet in the folder; FieldListEditor.apply gives it a new id.
     */
    public int id;
    public short type = pwdbase.ftString;
    public short subType;
    public String dicValues = "";
    public int category;
    public String description = "";
    public int editorPosition;
    /**
     * Persistent fields cannot be deleted in the field list editor.
     */
    public boolean persistent;

    public boolean isSection() {
      return type == 0;
    }

    FieldsEditorField copy() {
      // The copy also takes id, editorPosition and persistent, which assign leaves alone, so
      // assigning an edited copy back keeps the field's identity and place.
      FieldsEditorField f = new FieldsEditorField();
      f.assign(this);
      f.id = id;
      f.editorPosition = editorPosition;
      f.persistent = persistent;
      return f;
    }

    void assign(FieldsEditorField f) {
      name = f.name;
      value = f.value;
      type = f.type;
      subType = f.subType;
      dicValues = f.dicValues;
      category = f.category;
      description = f.description;
    }
  }

  public static class EditorFields extends ArrayList<EditorField>
  {
    public EditorField add(String name, String title, String value) {
      EditorField f = new EditorField();
      f.name = name;
      f.title = title;
      f.value = value;
      // index is the position at the time of adding.
      f.index = size();
      add(f);
      return f;
    }

    public EditorField byName(String name) {
      // Case-insensitive; the first match wins.
      return pwdbase_impl.first(this, f -> f.name.equalsIgnoreCase(name));
    }
  }

  /**
   * The editor protocol: the core fills the fields, calls OnCreate and OnShow (the screen, which
   * blocks until it closes; true when saved), then applies the values and calls OnDone.
   */
  public abstract static class Editor
  {
    final App app;
    public final EditorFields fields = new EditorFields();
    public String title = "";
    public boolean readOnly;
    public boolean editMode;
    public int pageIndex;
    public system.MethodPtr onActivateField, onCreate, onDone, onShow, onSave;
    /** The field that check() found at fault, as the screen numbers it. */
    int faultField;

    Editor(App app) { this.app = app; }

    pwdmgrapp.TCustomEditor wrapper() {
      return system.wrap(this, pwdmgrapp.TCustomEditor::new);
    }

    /**
     * Clears the fields and readOnly, so setup must set readOnly after calling reset, as
     * RecordEditor.setup does.
     */
    void reset(String title, boolean editMode) {
      fields.clear();
      this.title = title;
      this.editMode = editMode;
      readOnly = false;
      pageIndex = 0;
    }

    boolean show() {
      // onCreate is called on every show; without an onShow handler, show() returns false, as if
      // cancelled.
      call(onCreate, wrapper());
      return Boolean.TRUE.equals(call(onShow, wrapper()));
    }

    void done() {
      call(onDone, wrapper());
    }

    /** The screen's values go into the editor first; a fault is shown and its field focused. */
    public boolean validate() {
      call(onSave, wrapper());
      // A read-only editor passes without any checks.
      if (readOnly)
        return true;
      String fault = check();
      if (fault == null)
        return true;
      app.error(fault);
      // Focuses the field whose number check() stored through fault().
      call(onActivateField, wrapper(), faultField);
      return false;
    }

    /** The fault of the values, null when they are valid. */
    String check() {
      return null;
    }

    String fault(int field, String msg) {
      // Records the field, then returns the message, so check() can end with return fault(...).
      faultField = field;
      return msg;
    }
  }

  public static class RecordEditor extends Editor
  {
    public Record rec;
    public int imageIndex;

    RecordEditor(App app) { super(app); }

    void setup(Record rec, boolean editMode, boolean readOnly) {
      reset(editMode ? "Edit record" : "New record", editMode);
      this.rec = rec;
      this.readOnly = readOnly;
      // the record keeps its icon 1-based (0 = none, shown as the first), the screen 0-based
      imageIndex = Math.max(rec.imageIndex - 1, 0);
      // One editor field per field, in the folder's editor order.
      for (Field f : rec.parentFolder().fields.editorOrder()) {
        RecordEditorField ef = new RecordEditorField();
        ef.field = f;
        ef.name = f.name;
        ef.title = f.name;
        ef.value = rec.value(f);
        // The stored TDateTime number is turned into the editor's text form.
        if (f.type == pwdbase.ftDateTime && !ef.value.isEmpty())
          ef.value = dateFormat().format(system.TDateTime.toDate(Double.parseDouble(ef.value)));
        // An existing password opens hidden behind the placeholder until loadProtectedField; new
        // records show their defaults plainly.
        if (f.subType == pwdbase.fstPassword && editMode && !ef.value.isEmpty()) {
          ef.value = pwdbase.strEmptyPass;
          ef.protectedLoaded = false;
        }
        // Created, modified and modified-by are set by addRecord and cannot be typed over.
        ef.readOnly = f.subType == pwdbase.fstCreated || f.subType == pwdbase.fstModified
            || f.subType == pwdbase.fstModifiedBy;
        ef.index = fields.size();
        fields.add(ef);
      }
      rec.activate();
    }

    /** Dates are edited as text in this form. */
    static java.text.SimpleDateFormat dateFormat() {
      // Locale.ROOT keeps the form independent of the user's locale; strict parsing rejects values
      // such as month 13 instead of rolling them over.
      java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ROOT);
      f.setLenient(false);
      return f;
    }

    /** Loads a stored password into its field once the database password is given again. */
    boolean loadProtectedField(RecordEditorField ef) {
      if (ef.protectedLoaded)
        return true;
      // If the password is refused, the placeholder stays and false is returned.
      if (!app.checkDbPassword(rec.base()))
        return false;
      ef.value = rec.value(ef.field);
      ef.protectedLoaded = true;
      return true;
    }

    @Override
    String check() {
      for (EditorField ef : fields) {
        Field f = ((RecordEditorField) ef).field;
        String v = ef.value.trim();
        // The folder's title field must not be empty; this is checked before read-only and empty
        // fields are skipped.
        if (f.id == f.parent.titleId && v.isEmpty())
          return fault(ef.index, "The record needs a " + f.name.toLowerCase() + ".");
        if (v.isEmpty() || ef.readOnly)
          continue;
        try {
          // Parsing only tests the form: whole numbers as long, decimals also with a comma, e.g.
          // "3,5", and dates in the editor's form.
          if (f.type == pwdbase.ftInteger)
            Long.parseLong(v);
          else if (f.type == pwdbase.ftFloat)
            Double.parseDouble(v.replace(',', '.'));
          else if (f.type == pwdbase.ftDateTime)
            dateFormat().parse(v);
        } catch (NumberFormatException | java.text.ParseException e) {
          return fault(ef.index, "\"" + ef.value + "\" is not a valid value for " + f.name + ".");
        }
      }
      return null;
    }

    void apply() {
      for (EditorField ef : fields) {
        RecordEditorField rf = (RecordEditorField) ef;
        // Skips read-only fields, and passwords never loaded that still show the placeholder, so
        // the stored password stays.
        if (rf.readOnly || (!rf.protectedLoaded && rf.value.equals(pwdbase.strEmptyPass)))
          continue;
        String value = rf.value;
        if (rf.field.type == pwdbase.ftDateTime && !value.isEmpty())
          try {
            // check() already accepted this text, so a parse failure here is raised as
            // IllegalStateException.
            value = Double.toString(system.TDateTime.fromDate(dateFormat().parse(value.trim())));
          } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
          }
        // An emptied field removes its value rather than storing "".
        if (value.isEmpty())
          rec.values.remove(rf.field.id);
        else
          rec.values.put(rf.field.id, value);
      }
      // Back to the record's 1-based form.
      rec.imageIndex = imageIndex + 1;
    }
  }

  /** A kind of folder, with its own fields and icon. */
  static class Template
  {
    final String name;
    final int imageIndex;
    /**
     * Each row gives a field's name, type and subtype, the numbers as decimal text.
     */
    final String[][] fields;

    Template(String name, int imageIndex, String[]... fields) {
      this.name = name;
      this.imageIndex = imageIndex;
      this.fields = fields;
    }

    /** Gives the folder the template's fields: name, type and subtype; the first is the title. */
    void apply(Folder folder) {
      pwdbase_impl.FieldsList list = folder.fields;
      list.clear();
      list.categories.clear();
      list.categories.add("General");
      List<String> columns = new ArrayList<>();
      for (String[] f : fields) {
        // Each field goes into category 0, the "General" section added above.
        Field field = list.add(f[0], Short.parseShort(f[1]), Short.parseShort(f[2]), (short) 0);
        // The first field added becomes the title when the list has no title id.
        if (list.titleId == 0)
          list.titleId = field.id;
        // Up to three fields become columns, skipping multiline and password fields.
        if (columns.size() < 3 && field.subType != pwdbase.fstMultiline && field.subType != pwdbase.fstPassword)
          columns.add(f[0]);
      }
      list.setColumns(columns.toArray(new String[0]));
    }
  }

  /**
   * Their order matches positions 1 onward of FolderEditor.templates, after "Default" at 0;
   * templateImageIndex relies on this.
   */
  static final Template[] TEMPLATES = {
      new Template("Web logins", 10, new String[] {"Title", "1", "0"}, new String[] {"User name", "1", "0"},
          new String[] {"Password", "1", "1"}, new String[] {"URL", "1", "3"}, new String[] {"Notes", "1", "2"}),
      new Template("E-mail accounts", 6, new String[] {"Title", "1", "0"}, new String[] {"E-mail", "1", "0"},
          new String[] {"Password", "1", "1"}, new String[] {"Server", "1", "0"}, new String[] {"Notes", "1", "2"}),
      new Template("Bank cards", 4, new String[] {"Title", "1", "0"}, new String[] {"Card number", "1", "0"},
          new String[] {"Expires", "2", "242"}, new String[] {"PIN", "1", "1"}, new String[] {"Notes", "1", "2"}),
      new Template("Notes", 2, new String[] {"Title", "1", "0"}, new String[] {"Text", "1", "2"}),
  };

  public static class FolderEditor extends Editor
  {
    FolderEditor(App app) { super(app); }

    /** A new folder offers the templates; "Default" gives it the default fields. */
    public final classes_impl.StringList templates = new classes_impl.StringList();

    void setup(Folder folder) {
      reset(folder == null ? "New folder" : "Folder properties", folder != null);
      templates.Clear();
      // The field order name, image, template is relied on: addFolder reads the icon at position 1
      // and check() the name at 0.
      fields.add("name", "Name", folder == null ? "" : folder.name);
      fields.add("image", "Icon", Integer.toString(folder == null ? 0 : folder.imageIndex));
      // Only a new folder offers a kind, and it starts as "Default".
      if (folder == null) {
        templates.Add("Default");
        for (Template t : TEMPLATES)
          templates.Add(t.name);
        fields.add("template", "Kind", "Default");
      }
    }

    public int templateImageIndex(int index) {
      // Position 0 ("Default") and out-of-range positions give icon 0; e.g. position 1 gives the
      // first template's icon.
      return index <= 0 || index > TEMPLATES.length ? 0 : TEMPLATES[index - 1].imageIndex;
    }

    Template template() {
      EditorField f = fields.byName("template");
      // Matched by name; "Default" or a missing field matches no template and gives null.
      if (f != null)
        for (Template t : TEMPLATES)
          if (t.name.equals(f.value))
            return t;
      return null;
    }

    @Override
    String check() {
      return fields.get(0).value.trim().isEmpty() ? fault(0, "The folder needs a name.") : null;
    }
  }

  public static class DatabaseEditor extends Editor
  {
    public Base db;
    public Base eDb;
    public String passwordVerify = "";
    public String cloudProvider = "";

    DatabaseEditor(App app) { super(app); }

    void setup(Base db, boolean isNew) {
      reset(isNew ? "New database" : "Database properties", !isNew);
      this.db = db;
      // The screen edits a fresh Base; an existing password shows as the placeholder, a new
      // database starts with an empty one.
      eDb = new Base();
      eDb.id = db.id;
      eDb.name = isNew ? "New database" : db.name;
      eDb.description = db.description;
      eDb.password = isNew ? "" : pwdbase.strEmptyPass;
      passwordVerify = "";
      cloudProvider = db.cloudProvider;
    }

    @Override
    String check() {
      if (eDb.name.trim().isEmpty())
        return fault(pwdmgrapp.fieldName, "The database needs a name.");
      // The placeholder means the password is kept, so it is not checked further.
      if (eDb.password.equals(pwdbase.strEmptyPass))
        return null;
      // The confirmation must match first, then the length; e.g. with a minimum of 4, "abc" is
      // refused.
      if (!eDb.password.equals(passwordVerify))
        return fault(pwdmgrapp.fieldPassword, "The password and its confirmation differ.");
      if (eDb.password.length() < app.options.minDatabasePassword)
        return fault(pwdmgrapp.fieldPassword,
            "The password needs at least " + app.options.minDatabasePassword + " characters.");
      return null;
    }
  }

  public static class UserLogonEditor extends Editor
  {
    public final classes_impl.StringList users = new classes_impl.StringList();
    Base db;

    UserLogonEditor(App app) { super(app); }

    void setup(Base db) {
      reset("Log on to " + db.name, false);
      this.db = db;
      users.Clear();
      // Only enabled users are offered, and the first is preselected.
      for (User u : db.users)
        if (u.enabled)
          users.Add(u.name);
      fields.add("user", "User", users.getCount() > 0 ? users.strings.get(0) : "");
      fields.add("password", "Password", "");
    }

    User user() {
      User u = db.findUser(fields.get(0).value);
      // Gives null for an unknown user, a disabled one or a wrong password.
      return u != null && u.enabled && u.checkPassword(fields.get(1).value) ? u : null;
    }

    @Override
    String check() {
      // Position 1 focuses the password field.
      return user() == null ? fault(1, "The user name or password is wrong.") : null;
    }
  }

  /** The sections of a folder, each followed by its fields, for adding, changing, deleting and moving. */
  public static class FieldListEditor extends Editor
  {
    public Folder folder;
    /**
     * -1 means no item is current.
     */
    public int curItem = -1;
    public final FieldEditor fieldEditor;
    public final Editor sectionEditor;

    FieldListEditor(App app) {
      super(app);
      fieldEditor = new FieldEditor(app, this);
      // The section editor has a single "name" field, added by addField.
      sectionEditor = new Editor(app) {
        @Override
        String check() {
          return fields.get(0).value.trim().isEmpty() ? fault(0, "The section needs a name.") : null;
        }
      };
    }

    void setup(Folder folder) {
      reset("Fields of " + folder.name, true);
      this.folder = folder;
      curItem = -1;
      List<Field> order = folder.fields.editorOrder();
      // There is always at least one section, named "General" when the folder has no categories.
      for (int c = 0; c < Math.max(1, folder.fields.categories.size()); c++) {
        FieldsEditorField section = new FieldsEditorField();
        section.type = 0;
        section.name = c < folder.fields.categories.size() ? folder.fields.categories.get(c) : "General";
        fields.add(section);
        for (Field f : order)
          if (f.category == c || (c == 0 && f.category >= folder.fields.categories.size())) {
            FieldsEditorField ef = new FieldsEditorField();
            ef.id = f.id;
            ef.name = f.name;
            ef.value = f.defaultValue;
            ef.type = f.type;
            ef.subType = f.subType;
            ef.dicValues = f.dicValues;
            ef.category = c;
            ef.description = f.description;
            ef.persistent = f.isPersistent();
            fields.add(ef);
          }
      }
      renumber();
    }

    /** Sections are numbered in order; each field takes the section above it. */
    private void renumber() {
      // e.g. section, field, field, section, field gives categories 0, 0, 0, 1, 1; setup always
      // starts with a section, and dragItem keeps position 0, so no field gets -1.
      int category = -1;
      for (int i = 0; i < fields.size(); i++) {
        FieldsEditorField f = (FieldsEditorField) fields.get(i);
        if (f.isSection())
          category++;
        f.category = category;
        f.editorPosition = i;
        f.index = i;
      }
    }

    FieldsEditorField item(int index) {
      // Gives null outside the list.
      return index >= 0 && index < fields.size() ? (FieldsEditorField) fields.get(index) : null;
    }

    public void getCategories(classes_impl.StringList list) {
      for (EditorField f : fields)
        if (((FieldsEditorField) f).isSection())
          list.AddObject(f.name, ((FieldsEditorField) f).category);
    }

    /** Adds a field or a section, or changes the current one, through its editor. */
    public boolean addField(boolean edit, boolean isSection) {
      FieldsEditorField cur = edit ? item(curItem) : null;
      if (edit && cur == null)
        return false;
      // Sections are handled by the section editor, and a new section goes at the end.
      if (isSection || (cur != null && cur.isSection())) {
        sectionEditor.reset(cur == null ? "New section" : "Section", edit);
        sectionEditor.fields.add("name", "Name", cur == null ? "" : cur.name);
        boolean ok = sectionEditor.show() && !sectionEditor.readOnly;
        if (ok) {
          String name = sectionEditor.fields.get(0).value.trim();
          if (cur == null) {
            cur = new FieldsEditorField();
            cur.type = 0;
            fields.add(cur);
          }
          cur.name = name;
        }
        sectionEditor.done();
        // Renumbers even after a cancel; a cancelled new section leaves cur null, so curItem
        // becomes -1.
        renumber();
        curItem = fields.indexOf(cur);
        return ok;
      }
      // An existing field is edited on a copy, so a cancel leaves the list untouched.
      FieldsEditorField field = cur != null ? cur.copy() : new FieldsEditorField();
      if (cur == null) {
        FieldsEditorField at = item(curItem);
        // A new field takes the section of the current item, or of the last item when nothing is
        // current.
        field.category = at != null ? at.category : item(fields.size() - 1).category;
      }
      fieldEditor.setup(field, cur);
      boolean ok = fieldEditor.show() && !fieldEditor.readOnly;
      if (ok) {
        if (cur != null)
          cur.assign(field);
        else {
          int pos = fields.size();
          // Inserts before the next section's header, i.e. at the end of its own section; e.g.
          // category 0 with sections at 0 and 4 inserts at 4.
          for (int i = 0; i < fields.size(); i++)
            if (item(i).isSection() && item(i).category == field.category + 1)
              pos = i;
          fields.add(pos, field);
          cur = field;
        }
        renumber();
        curItem = fields.indexOf(cur);
      }
      fieldEditor.done();
      return ok;
    }

    /** Fixed fields that records depend on, and sections that hold fields, cannot go. */
    public boolean canDeleteItem() {
      FieldsEditorField f = item(curItem);
      // Nothing current, or a persistent field, cannot be deleted.
      if (f == null || f.persistent)
        return false;
      if (f.isSection()) {
        FieldsEditorField next = item(curItem + 1);
        // A section can go only when it is empty, is not the first item, and the list has more
        // than one item.
        return (next == null || next.isSection()) && fields.size() > 1 && curItem > 0;
      }
      return true;
    }

    public boolean deleteItem() {
      if (!canDeleteItem() || !app.confirm("Delete \"" + item(curItem).name + "\"?"))
        return false;
      fields.remove(curItem);
      renumber();
      // The same position stays current, limited to the new last item.
      curItem = Math.min(curItem, fields.size() - 1);
      return true;
    }

    /** Moves an item; nothing goes above the first section. */
    public boolean dragItem(int from, int to) {
      // Position 0 holds the first section and cannot move or be moved onto.
      if (from == to || item(from) == null || item(to) == null || to == 0 || from == 0)
        return false;
      // to is a position in the list after the removal; e.g. from 2 to 5 leaves the item at
      // position 5.
      fields.add(to, fields.remove(from));
      renumber();
      curItem = to;
      return true;
    }

    /** Makes the folder's fields those of the list. */
    void apply() {
      pwdbase_impl.FieldsList target = folder.fields;
      List<Field> old = new ArrayList<>(target);
      // a new field takes an id that no field of the folder had, nor a deleted field's values still use
      int nextId = 0;
      for (Field o : old)
        nextId = Math.max(nextId, o.id);
      for (Item i : folder.items)
        if (i instanceof Record)
          for (int id : ((Record) i).values.keySet())
            nextId = Math.max(nextId, id);
      target.clear();
      target.categories.clear();
      for (EditorField e : fields) {
        FieldsEditorField ef = (FieldsEditorField) e;
        if (ef.isSection()) {
          target.categories.add(ef.name);
          continue;
        }
        Field f = null;
        // Matched by id; new fields have id 0 and never match.
        for (Field o : old)
          if (o.id == ef.id && ef.id != 0)
            f = o;
        if (f == null) {
          f = target.add(ef.name, ef.type, ef.subType, (short) ef.category);
          // New ids count up past the highest found; e.g. with 7 the next new fields get 8, then
          // 9.
          f.id = ++nextId;
        } else
          target.add(f);
        f.name = ef.name;
        f.type = ef.type;
        f.subType = ef.subType;
        f.category = (short) ef.category;
        f.defaultValue = ef.value;
        f.dicValues = ef.dicValues;
        f.description = ef.description;
        f.editorPosition = ef.editorPosition;
      }
    }
  }

  /** A field's name, type, option, default value, section, description and list values. */
  public static class FieldEditor extends Editor
  {
    /**
     * A LinkedHashMap keeps the types in the order offered on screen.
     */
    static final java.util.Map<Integer, String> TYPES = new java.util.LinkedHashMap<>();
    static {
      TYPES.put((int) pwdbase.ftString, "Text");
      TYPES.put((int) pwdbase.ftDateTime, "Date and time");
      TYPES.put((int) pwdbase.ftInteger, "Whole number");
      TYPES.put((int) pwdbase.ftFloat, "Number");
      TYPES.put((int) pwdbase.ftBoolean, "Yes or no");
    }
    final FieldListEditor list;
    public FieldsEditorField field;
    /** The field being changed, null for a new one. */
    FieldsEditorField original;

    FieldEditor(App app, FieldListEditor list) {
      super(app);
      this.list = list;
    }

    /**
     * Only text and date types have subtype options; other types give an empty map, and
     * fieldTypeText then shows the type name alone.
     */
    static java.util.Map<Integer, String> options(int type) {
      java.util.Map<Integer, String> m = new java.util.LinkedHashMap<>();
      if (type == pwdbase.ftString) {
        m.put(0, "Plain");
        m.put((int) pwdbase.fstPassword, "Password");
        m.put((int) pwdbase.fstMultiline, "Several lines");
        m.put((int) pwdbase.fstURL, "Web address");
        m.put((int) pwdbase.fstDictionary, "List of values");
      } else if (type == pwdbase.ftDateTime) {
        m.put(0, "Plain");
        m.put((int) pwdbase.fstExpire, "Expiry date");
      }
      return m;
    }

    void setup(FieldsEditorField field, FieldsEditorField original) {
      reset(original != null ? "Field" : "New field", original != null);
      this.field = field;
      this.original = original;
    }

    public void getFieldTypes(classes_impl.StringList list) {
      for (java.util.Map.Entry<Integer, String> e : TYPES.entrySet())
        list.AddObject(e.getValue(), e.getKey());
    }

    public void getFieldOptions(classes_impl.StringList list, int type) {
      for (java.util.Map.Entry<Integer, String> e : options(type).entrySet())
        list.AddObject(e.getValue(), e.getKey());
    }

    @Override
    String check() {
      String name = field.name.trim();
      if (name.isEmpty())
        return fault(pwdmgrapp.fieldName, "The field needs a name.");
      // Names must be unique ignoring case among fields; sections and the list entry being edited
      // are not compared.
      for (EditorField other : list.fields)
        if (other != original && !((FieldsEditorField) other).isSection() && other.name.equalsIgnoreCase(name))
          return fault(pwdmgrapp.fieldName, "There is already a field \"" + name + "\".");
      // A default value is checked only for number types.
      String v = field.value.trim();
      if (!v.isEmpty()) {
        try {
          if (field.type == pwdbase.ftInteger)
            Long.parseLong(v);
          else if (field.type == pwdbase.ftFloat)
            Double.parseDouble(v.replace(',', '.'));
        } catch (NumberFormatException e) {
          return fault(pwdmgrapp.fieldValue, "\"" + v + "\" does not fit a field of type " + TYPES.get((int) field.type) + ".");
        }
      }
      return null;
    }
  }

  /** The password generator: character classes, length, custom and excluded characters, template. */
  public static class PwdGenEditor extends Editor
  {
    static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String DIGITS = "0123456789";
    static final String SPECIAL = "!#$%&*+-=?@^_~.,:;()[]{}";
    /** Template letters: a lower case, A upper case, 9 digit, # special; other characters stay. */
    public final classes_impl.StringList templates = new classes_impl.StringList(java.util.Arrays.asList(
        "", "Aaaa-9999-aaaa", "aaaa-aaaa-aaaa-aaaa", "999999", "Aaaaaaa9#"));
    /**
     * SecureRandom draws the characters in pick.
     */
    private final SecureRandom random = new SecureRandom();

    PwdGenEditor(App app) {
      super(app);
      // Set up at construction, so the nine fields exist before the first generate or setup call.
      setup(true);
    }

    void setup(boolean standalone) {
      String[] keep = new String[9];
      // When the nine fields already exist, their values are kept over the reset, except Result at
      // position 4, which starts empty each time.
      boolean had = fields.size() == 9;
      for (int i = 0; had && i < 9; i++)
        keep[i] = fields.get(i).value;
      reset("Password generator", false);
      fields.add("LowerCase", "Lower case letters (a-z)", "1");
      fields.add("UpperCase", "Upper case letters (A-Z)", "1");
      fields.add("Digits", "Digits (0-9)", "1");
      fields.add("Special", "Special characters (!#$...)", "");
      fields.add("Result", "Password", "");
      fields.add("Length", "Length", "12");
      fields.add("CustomChars", "Also use", "");
      fields.add("ExcludeChars", "Never use", "");
      fields.add("Template", "Template", "");
      for (int i = 0; had && i < 9; i++)
        if (i != 4)
          fields.get(i).value = keep[i];
    }

    /** A new password from the screen's choices; with nothing to draw from, "" (and a message if asked). */
    public String generate(boolean checkEmpty) {
      call(onSave, wrapper());
      String exclude = fields.byName("ExcludeChars").value;
      String template = fields.byName("Template").value;
      StringBuilder result = new StringBuilder();
      // A template wins over the check boxes and the length; e.g. "999999" gives six digits, and
      // other characters are copied as they are.
      if (!template.isEmpty()) {
        for (char c : template.toCharArray()) {
          String set = c == 'a' ? LOWER : c == 'A' ? UPPER : c == '9' ? DIGITS : c == '#' ? SPECIAL : null;
          // A letter whose class is fully excluded adds nothing, since pick on an empty set gives
          // "", and the result comes out shorter than the template.
          result.append(set == null ? c : pick(without(set, exclude)));
        }
        return result.toString();
      }
      StringBuilder chars = new StringBuilder();
      if (fields.byName("LowerCase").getAsBoolean()) chars.append(LOWER);
      if (fields.byName("UpperCase").getAsBoolean()) chars.append(UPPER);
      if (fields.byName("Digits").getAsBoolean()) chars.append(DIGITS);
      if (fields.byName("Special").getAsBoolean()) chars.append(SPECIAL);
      chars.append(fields.byName("CustomChars").value);
      // Merges the chosen classes and the extra characters, then removes excluded characters and
      // duplicates.
      String set = without(chars.toString(), exclude);
      int length = fields.byName("Length").getAsInteger();
      // With no characters left or a length of zero or less, the result is "".
      if (set.isEmpty() || length <= 0) {
        if (checkEmpty)
          app.error("Choose at least one kind of character and a length.");
        return "";
      }
      for (int i = 0; i < length; i++)
        result.append(pick(set));
      return result.toString();
    }

    /** The characters of set that are not in exclude, each once. */
    static String without(String set, String exclude) {
      StringBuilder b = new StringBuilder();
      for (char c : set.toCharArray())
        if (exclude.indexOf(c) < 0 && b.indexOf(String.valueOf(c)) < 0)
          b.append(c);
      return b.toString();
    }

    private String pick(String set) {
      // Draws one character with a uniform index from the set.
      return set.isEmpty() ? "" : String.valueOf(set.charAt(random.nextInt(set.length())));
    }
  }
}
