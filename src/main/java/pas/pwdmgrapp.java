/*
 * Wraps the password-manager application layer for Java. TPwdMgrApp is the central object, and the
 * other types are its parts: the database list and locations, options, backups, the data view and
 * search results, and editors built on TCustomEditor, plus small enum, set and method-pointer
 * event types. Each wrapper member is either native or reaches a Java-side object through a
 * pwdmgrapp_impl accessor or system.obj. Object results go back through system.wrap with a wrapper
 * constructor reference. Event setters store system.MethodPtr subclasses on the app or editor
 * object, and each subclass's signature string has to match its Execute method. The static members
 * at the end expose the app instance and the application and company names.
 */
package pas;

/**
 * Holds the nested types. Its only own members are the byte constants below and the static
 * accessors at the end.
 */
public class pwdmgrapp
{
  /**
   * Shares the value 1 with fieldName, so a bare byte can't say which group it belongs to. Callers
   * have to know from context whether a value is a page or a field code.
   */
  public static final byte pageCloudProvider = 1;
  /**
   * fieldName, fieldPassword and fieldValue take the distinct values 1, 2 and 3. Any stored or
   * compared byte depends on these exact numbers, so renumbering changes its meaning.
   */
  public static final byte fieldName = 1;
  public static final byte fieldPassword = 2;
  public static final byte fieldValue = 3;


/**
 * Method pointer for a handler that takes a database, an int index and a String array and returns
 * a boolean; setOnEnterDbPassword stores one on the app object. Java passes arrays by reference,
 * so a handler can replace elements of the array and the caller sees the new values.
 */
public static class TOnEnterDbPasswordEvent extends system.MethodPtr 
{
/**
 * The base body only throws NoSuchMethodException. The no-argument constructor points the pointer
 * at this object's own Execute, so a subclass used that way has to override this method.
 */
protected boolean Execute(pwdbase.TPwdBase db, int index, String[] pwd) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnEnterDbPasswordEvent(){
  // JVM method descriptor for Execute: a TPwdBase (its nested name written with $ as in the binary
  // class name), an int and a String array, returning boolean (Z). It must list the same
  // parameters and result as Execute, so a change to one needs the same change to the other.
  mSignature = "(Lpas/pwdbase$TPwdBase;I[Ljava/lang/String;)Z";
  // With mObject set to this and mName set to "Execute", the pointer targets this instance's own
  // Execute.
  mObject = this;
  mName = "Execute";
}

/**
 * Binds any object and method name instead of an override. The name is stored as given, and
 * nothing here checks that such a method exists or has this descriptor.
 */
@Deprecated public TOnEnterDbPasswordEvent(Object object, String name){
  mSignature = "(Lpas/pwdbase$TPwdBase;I[Ljava/lang/String;)Z";
  mObject = object;
  mName = name;
}

/**
 * Wraps an existing handle. Only the descriptor and _pasobj are assigned here; mObject and mName
 * are not.
 */
protected TOnEnterDbPasswordEvent(long handle, boolean reserved){
  mSignature = "(Lpas/pwdbase$TPwdBase;I[Ljava/lang/String;)Z";
  _pasobj = handle;
}

}
/**
 * Central application object. Many members are native; the rest forward to the Java object
 * returned by pwdmgrapp_impl.app(this), so state written by a Java-side setter lives on that
 * object. Getters for child objects pass one of that object's fields to system.wrap with the
 * matching wrapper constructor.
 */
public static class TPwdMgrApp extends system.TObject
{
  /**
   * Native static factory. The Java constructors near the end of this class only wrap an existing
   * handle or PascalObject.
   */
  public static native TPwdMgrApp Create();
  /**
   * Refreshes through the same app method as Refresh, with a set holding only roReloadDatabases
   * (value 0), and drops the boolean that refresh returns.
   */
  public void Init() { pwdmgrapp_impl.app(this).refresh(new TRefreshOptions(TRefreshOption.roReloadDatabases())); }
  /**
   * Passes includeVars unchanged to the app's passwordGenerator and returns its string.
   */
  public String PasswordGenerator(boolean includeVars) { return pwdmgrapp_impl.app(this).passwordGenerator(includeVars); }
  public native String CollapseConstants(String text);
  /**
   * Runs on the Java app object through expandConstants, while the reverse operation
   * CollapseConstants just above is native.
   */
  public String ExpandConstants(String text) { return pwdmgrapp_impl.app(this).expandConstants(text); }
  /**
   * Hands the stored onClipboardCopyText handler and the text to pwdmgrapp_impl.call. The copy is
   * therefore done by whatever handler setOnClipboardCopyText last stored.
   */
  public void ClipboardCopyText(String text) { pwdmgrapp_impl.call(pwdmgrapp_impl.app(this).onClipboardCopyText, text); }
  /**
   * Goes through the app's clipboardCopyProtected instead of calling the stored copy handler
   * directly.
   */
  public void ClipboardCopyProtected(String text) { pwdmgrapp_impl.app(this).clipboardCopyProtected(text); }
  public native void OpenURL(String url);
  /**
   * Returns the static pwdmgrapp_impl.appName, the same value as the static getAppName at the end
   * of the file, so the result doesn't depend on this instance.
   */
  public String Name() { return pwdmgrapp_impl.appName; }
  public native String getHomeDir();
  /**
   * Like most event setters in this class, it stores the handler in a field of the app object,
   * while the matching getter is native instead of reading that field.
   */
  public void setOnWakeMainThread(classes.TNotifyEvent value) { pwdmgrapp_impl.app(this).onWakeMainThread = value; }
  public native classes.TNotifyEvent getOnWakeMainThread();
  /**
   * Both accessors of this event are native, as they are for OnAppNormal, OnAppBusy and OnOpenUrl.
   */
  public native void setOnBeforeCloudAccess(TSimpleEvent value);
  public native TSimpleEvent getOnBeforeCloudAccess();
  public void setOnExecuteBlockingTasks(TSimpleEvent value) { pwdmgrapp_impl.app(this).onExecuteBlockingTasks = value; }
  public native TSimpleEvent getOnExecuteBlockingTasks();
  /**
   * The handler type is TSimpleResEvent, whose Execute returns a boolean, unlike the void
   * TSimpleEvent handlers on the neighbouring properties.
   */
  public void setOnIsTickAllowed(TSimpleResEvent value) { pwdmgrapp_impl.app(this).onIsTickAllowed = value; }
  public native TSimpleResEvent getOnIsTickAllowed();
  public void setOnCloseModalForms(TSimpleEvent value) { pwdmgrapp_impl.app(this).onCloseModalForms = value; }
  public native TSimpleEvent getOnCloseModalForms();
  public native void setOnAppNormal(TSimpleEvent value);
  public native TSimpleEvent getOnAppNormal();
  public native void setOnAppBusy(TSimpleEvent value);
  public native TSimpleEvent getOnAppBusy();
  /**
   * The stored handler's Execute takes the database, an index and a String array whose elements it
   * can replace.
   */
  public void setOnEnterDbPassword(TOnEnterDbPasswordEvent value) { pwdmgrapp_impl.app(this).onEnterDbPassword = value; }
  public native TOnEnterDbPasswordEvent getOnEnterDbPassword();
  /**
   * Stored on the app as onDatabaseOpened; it uses the plain notify-event type from classes.
   */
  public void setOnDatabaseOpened(classes.TNotifyEvent value) { pwdmgrapp_impl.app(this).onDatabaseOpened = value; }
  public native classes.TNotifyEvent getOnDatabaseOpened();
  public void setOnClipboardCopyText(TOnClipboardCopyTextEvent value) { pwdmgrapp_impl.app(this).onClipboardCopyText = value; }
  public native TOnClipboardCopyTextEvent getOnClipboardCopyText();
  public void setOnClipboardGetText(TOnClipboardGetTextEvent value) { pwdmgrapp_impl.app(this).onClipboardGetText = value; }
  public native TOnClipboardGetTextEvent getOnClipboardGetText();
  public native void setOnOpenUrl(oauth2.TOnOpenUrlEvent value);
  public native oauth2.TOnOpenUrlEvent getOnOpenUrl();
  /**
   * Stores the message-box handler on the app. MsgBox below goes through the app's msgBox, not
   * straight to this handler.
   */
  public void setOnMsgBox(TOnMsgBoxEvent value) { pwdmgrapp_impl.app(this).onMsgBox = value; }
  public native TOnMsgBoxEvent getOnMsgBox();
  public void setOnShowDatabaseProps(classes.TNotifyEvent value) { pwdmgrapp_impl.app(this).onShowDatabaseProps = value; }
  public native classes.TNotifyEvent getOnShowDatabaseProps();
  /**
   * The stored handler takes the same database-and-silent pair that CloudSync passes to the app's
   * cloudSync.
   */
  public void setOnCloudSync(TOnCloudSyncEvent value) { pwdmgrapp_impl.app(this).onCloudSync = value; }
  public native TOnCloudSyncEvent getOnCloudSync();
  /**
   * The handler's Execute gets a TWebDrive and an authorization URL string and returns a boolean.
   */
  public void setOnOpenSyncAuthURL(TOnOpenSyncAuthURLEvent value) { pwdmgrapp_impl.app(this).onOpenSyncAuthURL = value; }
  public native TOnOpenSyncAuthURLEvent getOnOpenSyncAuthURL();
  public void setOnEndCloudSync(classes.TNotifyEvent value) { pwdmgrapp_impl.app(this).onEndCloudSync = value; }
  public native classes.TNotifyEvent getOnEndCloudSync();
  /**
   * Child getters like this one give system.wrap an app field and a constructor reference. The
   * reference fixes which wrapper class comes back, so it must suit the object held in that field.
   */
  public TAppOptions getOptions() { return system.wrap(pwdmgrapp_impl.app(this).options, TAppOptions::new); }
  /**
   * The app's userLogon field comes back as a TUserLogonUI editor.
   */
  public TUserLogonUI getUserLogonUI() { return system.wrap(pwdmgrapp_impl.app(this).userLogon, TUserLogonUI::new); }
  public native TOptionsUI getOptionsUI();
  /**
   * The app's searchResults field comes back as TSearchResults, a TDataView subtype, so it has the
   * same selection and update members as the main view.
   */
  public TSearchResults getSearchResults() { return system.wrap(pwdmgrapp_impl.app(this).searchResults, TSearchResults::new); }
  public native TSearchParamsUI getSearchParamsUI();
  public TPwdGenUI getPwdGenUI() { return system.wrap(pwdmgrapp_impl.app(this).pwdGen, TPwdGenUI::new); }
  public TUiState getUiState() { return system.wrap(pwdmgrapp_impl.app(this).uiState, TUiState::new); }
  /**
   * Wraps the app's databases list. TPwdBaseList members then reach the same list through
   * pwdmgrapp_impl.databases.
   */
  public TPwdBaseList getDatabases() { return system.wrap(pwdmgrapp_impl.app(this).databases, TPwdBaseList::new); }
  public TBackupList getBackups() { return system.wrap(pwdmgrapp_impl.app(this).backups, TBackupList::new); }
  public pwdbasewebsync.TPwdBaseWebSync getWebSync() { return system.wrap(pwdmgrapp_impl.app(this).webSync, pwdbasewebsync.TPwdBaseWebSync::new); }
  public TDataView getDataView() { return system.wrap(pwdmgrapp_impl.app(this).dataView, TDataView::new); }
  /**
   * Calls curDb() on the app instead of reading a field. TUiState.getCanClose tests that same call
   * for null.
   */
  public pwdbase.TPwdBase getCurDb() { return system.wrap(pwdmgrapp_impl.app(this).curDb(), pwdbase.TPwdBase::new); }
  /**
   * Reads curFolder from the app's dataView field instead of keeping a folder of its own.
   */
  public pwdbase.TPwdFolder getCurFolder() { return system.wrap(pwdmgrapp_impl.app(this).dataView.curFolder, pwdbase.TPwdFolder::new); }
  /**
   * Unwraps the folder with system.obj and passes it to dataView.setCurFolder, the same object the
   * getter above reads from.
   */
  public void setCurFolder(pwdbase.TPwdFolder value) { pwdmgrapp_impl.app(this).dataView.setCurFolder(system.obj(value)); }
  public native void AutoBackupDatabase(pwdbase.TPwdBase db);
  /**
   * Unwraps the field with system.obj and returns the app's fieldDisplayText result.
   */
  public String GetFieldDisplayText(pwdbase.TPwdField field) { return pwdmgrapp_impl.app(this).fieldDisplayText(system.obj(field)); }
  /**
   * Passes both short codes unchanged to fieldTypeText. There is no range check at this level.
   */
  public String GetFieldTypeText(short fieldType, short fieldSubType) { return pwdmgrapp_impl.app(this).fieldTypeText(fieldType, fieldSubType); }
  /**
   * Unwraps the database and returns the app's openDb result as is. LogonUser below follows the
   * same pattern with logonUser.
   */
  public boolean OpenDb(pwdbase.TPwdBase db) { return pwdmgrapp_impl.app(this).openDb(system.obj(db)); }
  public boolean LogonUser(pwdbase.TPwdBase db) { return pwdmgrapp_impl.app(this).logonUser(system.obj(db)); }
  public native String GetUserNameText(pwdbase.TPwdBase db, String user);
  public native boolean DeleteFolder(pwdbase.TPwdFolder folder);
  public native boolean DeleteDatabase(pwdbase.TPwdBase db);
  /**
   * Unwraps the database and calls the app's logoffUser. No result is returned.
   */
  public void LogoffUser(pwdbase.TPwdBase db) { pwdmgrapp_impl.app(this).logoffUser(system.obj(db)); }
  public native void SaveDatabaseEx(pwdbase.TPwdBase db, boolean createBackup);
  public native void SaveIfNeeded(pwdbase.TPwdBase db);
  public native boolean SaveQueryDb(pwdbase.TPwdBase db);
  public native boolean CheckIfChanged();
  /**
   * Returns the app's refresh result. For example, new
   * TRefreshOptions(TRefreshOption.roReloadOnlyIfChanged(),
   * TRefreshOption.roForceDataViewUpdate()) passes a set holding the values 1 and 2.
   */
  public boolean Refresh(pwdmgrapp.TRefreshOptions options) { return pwdmgrapp_impl.app(this).refresh(options); }
  /**
   * Unwraps the database and hands it to the app's closeDb. Unlike CloseQueryDb just below, it
   * returns nothing.
   */
  public void CloseDb(pwdbase.TPwdBase db) { pwdmgrapp_impl.app(this).closeDb(system.obj(db)); }
  public native boolean CloseQueryDb(pwdbase.TPwdBase db);
  /**
   * Returns the boolean from the app's closeQueryAllDbs.
   */
  public boolean CloseQueryAllDbs() { return pwdmgrapp_impl.app(this).closeQueryAllDbs(); }
  /**
   * Passes the backup file name to the app's restoreDatabase and returns its boolean.
   */
  public boolean RestoreDatabase(String fileName) { return pwdmgrapp_impl.app(this).restoreDatabase(fileName); }
  public native void SaveAndCloseAllDbs();
  /**
   * Reads the database's lastSync value, a double, through pwdbase_impl.base without going through
   * the app object.
   */
  public double GetLastSyncTime(pwdbase.TPwdBase db) { return pwdbase_impl.base(db).lastSync; }
  public native void WebSynchronize(pwdbase.TPwdBase db, boolean silent);
  /**
   * Unwraps the database and passes it with the silent flag to the app's cloudSync.
   */
  public void CloudSync(pwdbase.TPwdBase db, boolean silent) { pwdmgrapp_impl.app(this).cloudSync(system.obj(db), silent); }
  public native void AppBusy();
  public native void AppNormal();
  public native void ForceAppNormal();
  public native int getAutoRefreshLock();
  /**
   * Runs the app's checkSynchronize. ExecuteBlockingTasks below calls the same method.
   */
  public void CheckSynchronize() { pwdmgrapp_impl.app(this).checkSynchronize(); }
  /**
   * Stores System.currentTimeMillis() in lastActivity, so any elapsed-time check against it must
   * use the same millisecond clock. A timeout kept in seconds would need multiplying by 1000
   * first.
   */
  public void ReportActivity() { pwdmgrapp_impl.app(this).lastActivity = System.currentTimeMillis(); }
  /**
   * Calls the app's checkSynchronize, exactly as CheckSynchronize does.
   */
  public void ExecuteBlockingTasks() { pwdmgrapp_impl.app(this).checkSynchronize(); }
  public native boolean ShowOptions(String page);
  public native boolean LockDatabase(pwdbase.TPwdBase db, int timeOut, boolean message);
  public native void UnlockDatabase(pwdbase.TPwdBase db, boolean message);
  /**
   * Passes the login array itself, so the app method can replace its elements and the caller sees
   * the new values. result is unwrapped with system.obj before it reaches webDownloadDatabases.
   */
  public boolean WebDownloadDatabases(String[] login, classes.TStrings result) { return pwdmgrapp_impl.app(this).webDownloadDatabases(login, system.obj(result)); }
  /**
   * Same argument handling as WebDownloadDatabases, but calls the app's webAvailableDatabases.
   */
  public boolean WebAvailableDatabases(String[] login, classes.TStrings result) { return pwdmgrapp_impl.app(this).webAvailableDatabases(login, system.obj(result)); }
  /**
   * Unpacks the search parameters into separate arguments in a fixed order: text, ignoreCase,
   * recursive, exactMatch, skipAuxFields. params is read through its getters here, so a null
   * params fails before the app is reached.
   */
  public boolean DoSearch(pwdbase.TPwdFolder folder, pwdbase.TPwdSearchParams params) { return pwdmgrapp_impl.app(this).doSearch(system.obj(folder), params.getText(), params.getIgnoreCase(), params.getRecursive(), params.getExactMatch(), params.getSkipAuxFields()); }
  public native boolean Search();
  public native boolean SyncDBs(pwdbase.TPwdBase db1, pwdbase.TPwdBase db2, boolean silent, boolean waitSync);
  /**
   * Forwards the message and flags to the app's msgBox and returns its int. MsgBoxEx below is
   * native.
   */
  public int MsgBox(String msg, int flags) { return pwdmgrapp_impl.app(this).msgBox(msg, flags); }
  public native int MsgBoxEx(String msg, String title, String button1, String button2,
              String button3, int flags);
  public native void DisplayLastError(String defaultMessage);
  public native void EnableAutoRefresh();
  public native void DisableAutoRefresh();
  /**
   * Two wrapper constructors, one around a native handle and one around a PascalObject. Both only
   * pass their argument to the superclass, and the same pair appears on every wrapper type below.
   */
  public TPwdMgrApp(long handle){super(handle);}  public TPwdMgrApp(system.PascalObject notInit){super(notInit);}

/**
 * Class returns a wrapper built from system.GetClassRef with this type's constant, and TClass
 * passes the same constant to system.GetTClass. Each type below has its own constant, which its
 * two methods must keep identical.
 */
public static TPwdMgrApp Class(){return new TPwdMgrApp(system.GetClassRef(33));}

public static system.TClass TClass(){return system.GetTClass(33);}
}

/**
 * Object list of databases. autoSave, locations and FindById use the Java object from
 * pwdmgrapp_impl.databases(this), while item access, scanning and naming are native.
 */
public static class TPwdBaseList extends contnrs.__TObjectList
{
  public static native TPwdBaseList Create(TPwdMgrApp owner);
  /**
   * Writes autoSave on the Java list object, while getAutoSave is native.
   */
  public void setAutoSave(boolean value) { pwdmgrapp_impl.databases(this).autoSave = value; }
  public native boolean getAutoSave();
  /**
   * Wraps the list's locations field as TDbLocations.
   */
  public TDbLocations getDbLocations() { return system.wrap(pwdmgrapp_impl.databases(this).locations, TDbLocations::new); }
  public native pwdbase.TPwdBase getItems(int Index);
  /**
   * Looks up the id on the Java list and wraps whatever findById returns as a TPwdBase.
   */
  public pwdbase.TPwdBase FindById(String id) { return system.wrap(pwdmgrapp_impl.databases(this).findById(id), pwdbase.TPwdBase::new); }
  /**
   * The scan takes a TDbScanOptions set, so refresh, only-if-changed and keep-open can be combined
   * in one call.
   */
  public native boolean Scan(pwdmgrapp.TDbScanOptions options);
  public native String GetAvailableFileName(String templateFileName, boolean fullPath);
  public native String GetValidDbLocation(boolean checkIfExists);
  public native String GetDisplayName(pwdbase.TPwdBase db);
  public native system.TObject Last();
  public native system.TObject First();
  public TPwdBaseList(long handle){super(handle);}  public TPwdBaseList(system.PascalObject notInit){super(notInit);}

public static TPwdBaseList Class(){return new TPwdBaseList(system.GetClassRef(35));}

public static system.TClass TClass(){return system.GetTClass(35);}
}

/**
 * Enum with the values 0, 1 and 2. Each static factory returns a new instance, so compare
 * instances with equals, not ==.
 */
public static class TDbScanOption extends system.Enum
{
  public static final int dsoRefresh = 0;
  public static final int dsoOnlyIfChanged = 1;
  public static final int dsoKeepOpen = 2;

  public static TDbScanOption dsoRefresh(){return new TDbScanOption(dsoRefresh);}
  public static TDbScanOption dsoOnlyIfChanged(){return new TDbScanOption(dsoOnlyIfChanged);}
  public static TDbScanOption dsoKeepOpen(){return new TDbScanOption(dsoKeepOpen);}

  public TDbScanOption(int value){Value = value;}

  @Override
  public boolean equals(Object o){
    // && binds tighter than ||, so this is true when o has the same type and Value, or when the
    // superclass equals says so. For example, dsoKeepOpen().equals(new TDbScanOption(2)) is true
    // by the first branch.
    return o instanceof TDbScanOption && Value == ((TDbScanOption) o).Value || super.equals(o);
  }
}

/**
 * Set of TDbScanOption on system.Set. ElMax 2 matches the highest constant, dsoKeepOpen, and Base
 * 0 the lowest, dsoRefresh, so these overrides must change along with the constants.
 */
public static class TDbScanOptions extends system.Set<TDbScanOptions, TDbScanOption>
{
  @Override protected byte Size(){return (byte)1;}
@Override protected int ElMax(){return 2;}
@Override protected int Base(){return 0;}

public  TDbScanOptions() {}
public  TDbScanOptions(TDbScanOption... elements) {super(elements);}
public  TDbScanOptions(TDbScanOptions... sources){super(sources);}
/**
 * Builds a new set from first, calls the instance Intersect with second on that new set and
 * returns it. first itself is not the receiver.
 */
public static TDbScanOptions Intersect(TDbScanOptions first, TDbScanOptions second)
{
  TDbScanOptions result=new TDbScanOptions(first);
  result.Intersect(second);
  return result;
}
/**
 * Same pattern as Intersect: a new set is built from first, and the instance Exclude is applied to
 * it with second.
 */
public static TDbScanOptions Exclude(TDbScanOptions first, TDbScanOptions second)
{
  TDbScanOptions result=new TDbScanOptions(first);
  result.Exclude(second);
  return result;
}
}

/**
 * Refresh flags with the values 0, 1 and 2. As with TDbScanOption, every factory call returns a
 * new instance, so compare with equals.
 */
public static class TRefreshOption extends system.Enum
{
  public static final int roReloadDatabases = 0;
  public static final int roReloadOnlyIfChanged = 1;
  public static final int roForceDataViewUpdate = 2;

  public static TRefreshOption roReloadDatabases(){return new TRefreshOption(roReloadDatabases);}
  public static TRefreshOption roReloadOnlyIfChanged(){return new TRefreshOption(roReloadOnlyIfChanged);}
  public static TRefreshOption roForceDataViewUpdate(){return new TRefreshOption(roForceDataViewUpdate);}

  public TRefreshOption(int value){Value = value;}

  @Override
  public boolean equals(Object o){
    // Same precedence as the other enums: same type and same Value, or the superclass equals. For
    // example, roForceDataViewUpdate().equals(new TRefreshOption(2)) is true.
    return o instanceof TRefreshOption && Value == ((TRefreshOption) o).Value || super.equals(o);
  }
}

/**
 * Set of TRefreshOption laid out like TDbScanOptions. ElMax 2 is roForceDataViewUpdate and Base 0
 * is roReloadDatabases.
 */
public static class TRefreshOptions extends system.Set<TRefreshOptions, TRefreshOption>
{
  @Override protected byte Size(){return (byte)1;}
@Override protected int ElMax(){return 2;}
@Override protected int Base(){return 0;}

public  TRefreshOptions() {}
public  TRefreshOptions(TRefreshOption... elements) {super(elements);}
public  TRefreshOptions(TRefreshOptions... sources){super(sources);}
/**
 * Calls the instance Intersect on a new set built from first and returns that set.
 */
public static TRefreshOptions Intersect(TRefreshOptions first, TRefreshOptions second)
{
  TRefreshOptions result=new TRefreshOptions(first);
  result.Intersect(second);
  return result;
}
/**
 * Calls the instance Exclude on a new set built from first and returns that set.
 */
public static TRefreshOptions Exclude(TRefreshOptions first, TRefreshOptions second)
{
  TRefreshOptions result=new TRefreshOptions(first);
  result.Exclude(second);
  return result;
}
}

/**
 * String list of database locations with a persistence flag for each index. Every member beyond
 * the inherited list is native.
 */
public static class TDbLocations extends classes.TStringList
{
  public static native TDbLocations Create(TPwdMgrApp owner);
  public native String getFileNameTemplate();
  public native boolean getUserLocationsEnabled();
  /**
   * index goes straight to native code; nothing in Java checks it against the list size.
   */
  public native boolean getIsPersistent(int index);
  public native void setIsPersistent(int index, boolean value);
  public native void Save();
  public native void Load();
  public native String DefaultLocation();
  public TDbLocations(long handle){super(handle);}  public TDbLocations(system.PascalObject notInit){super(notInit);}

public static TDbLocations Class(){return new TDbLocations(system.GetClassRef(34));}

public static system.TClass TClass(){return system.GetTClass(34);}
}

/**
 * Application settings. Only autoBackupPath reads and writes a Java field, on the object from
 * pwdmgrapp_impl.options(this); every other property, and Save and Load, is native.
 */
public static class TAppOptions extends system.TObject
{
  public static native TAppOptions Create(TPwdMgrApp owner);
  public native boolean getRememberLastDbUser();
  public native void setRememberLastDbUser(boolean value);
  public native boolean getAutoCloudSync();
  public native void setAutoCloudSync(boolean value);
  public native boolean getAutoBackup();
  public native void setAutoBackup(boolean value);
  public native int getAutoBackupCount();
  public native void setAutoBackupCount(int value);
  /**
   * Both accessors use the same autoBackupPath field on the options object, so a value set here is
   * read back unchanged.
   */
  public String getAutoBackupPath() { return pwdmgrapp_impl.options(this).autoBackupPath; }
  public void setAutoBackupPath(String value) { pwdmgrapp_impl.options(this).autoBackupPath = value; }
  public native int getCloudSyncTime();
  public native void setCloudSyncTime(int value);
  public native int getInactiveTimeOut();
  public native void setInactiveTimeOut(int value);
  public native int getMinDatabasePassword();
  public native void setMinDatabasePassword(int value);
  public native int getProtectedClipboardTime();
  public native void setProtectedClipboardTime(int value);
  public native void Save();
  public native void Load();
  public TAppOptions(long handle){super(handle);}  public TAppOptions(system.PascalObject notInit){super(notInit);}

public static TAppOptions Class(){return new TAppOptions(system.GetClassRef(36));}

public static system.TClass TClass(){return system.GetTClass(36);}
}

/**
 * Backup entries. getItems and Read reach the backing pwdmgrapp_impl.BackupList through system.obj
 * with an explicit type argument, instead of through a pwdmgrapp_impl accessor.
 */
public static class TBackupList extends contnrs.__TObjectList
{
  public static native TBackupList Create();
  public static native TBackupList Create(boolean ownsObjects);
  /**
   * Reads the entry at Index from the backing list and wraps it as TBackupInfo.
   */
  public TBackupInfo getItems(int Index) { return system.wrap(system.<pwdmgrapp_impl.BackupList>obj(this).get(Index), TBackupInfo::new); }
  /**
   * Passes the file name to the backing list's read.
   */
  public void Read(String fileName) { system.<pwdmgrapp_impl.BackupList>obj(this).read(fileName); }
  public native system.TObject Last();
  public native system.TObject First();
  public TBackupList(long handle){super(handle);}  public TBackupList(system.PascalObject notInit){super(notInit);}

public static TBackupList Class(){return new TBackupList(system.GetClassRef(52));}

public static system.TClass TClass(){return system.GetTClass(52);}
}

/**
 * One backup entry with three getters: database name, file time as a double, and file name. It has
 * no setters.
 */
public static class TBackupInfo extends system.TObject
{
  public static native TBackupInfo Create();
  public String getDbName() { return pwdmgrapp_impl.backup(this).dbName; }
  public double getFileTime() { return pwdmgrapp_impl.backup(this).fileTime; }
  public String getFileName() { return pwdmgrapp_impl.backup(this).fileName; }
  public TBackupInfo(long handle){super(handle);}  public TBackupInfo(system.PascalObject notInit){super(notInit);}

public static TBackupInfo Class(){return new TBackupInfo(system.GetClassRef(51));}

public static system.TClass TClass(){return system.GetTClass(51);}
}

/**
 * List of items for the current view. Selection is held in a collection named selected on the Java
 * view object. Adding records, folders and databases, deleting, and customizing fields go through
 * the view's app reference.
 */
public static class TDataView extends pwdbase.TPwdItemsList
{
  public static native TDataView Create(TPwdMgrApp owner);
  public native boolean getRecordsOnly();
  public native void setRecordsOnly(boolean value);
  public native boolean getAllowClosedDatabaseDelete();
  /**
   * Writes allowClosedDatabaseDelete on the view, while its getter is native.
   */
  public void setAllowClosedDatabaseDelete(boolean value) { pwdmgrapp_impl.view(this).allowClosedDatabaseDelete = value; }
  public native classes.TNotifyEvent getOnSaveSelected();
  public native void setOnSaveSelected(classes.TNotifyEvent value);
  /**
   * Wraps the view's curRecord as a TPwdItem. The setter below goes through the view's
   * setCurRecord instead of assigning the field.
   */
  public pwdbase.TPwdItem getCurRecord() { return system.wrap(pwdmgrapp_impl.view(this).curRecord, pwdbase.TPwdItem::new); }
  public native String getCurRecordId();
  public native String getCurPath();
  public void setCurRecord(pwdbase.TPwdItem value) { pwdmgrapp_impl.view(this).setCurRecord(system.obj(value)); }
  public native void setCurRecordId(String value);
  public native void Update(boolean preserveSelection);
  public native void setRecordEditor(TRecordEditor value);
  /**
   * The editor getters read from view.app rather than from the view, so every view, search results
   * included, returns the app's shared editors. The matching setters are native.
   */
  public TRecordEditor getRecordEditor() { return system.wrap(pwdmgrapp_impl.view(this).app.recordEditor, TRecordEditor::new); }
  public native void setFolderEditor(TFolderEditor value);
  public TFolderEditor getFolderEditor() { return system.wrap(pwdmgrapp_impl.view(this).app.folderEditor, TFolderEditor::new); }
  public native void setDbEditor(TDatabaseEditor value);
  public TDatabaseEditor getDbEditor() { return system.wrap(pwdmgrapp_impl.view(this).app.dbEditor, TDatabaseEditor::new); }
  public native void setFieldListEditor(TFieldListEditor value);
  public TFieldListEditor getFieldListEditor() { return system.wrap(pwdmgrapp_impl.view(this).app.fieldList, TFieldListEditor::new); }
  public native pwdbase.TPwdBase getCurDb();
  /**
   * Reads the view's own curFolder field; TPwdMgrApp.getCurFolder reads the same field through the
   * app's dataView.
   */
  public pwdbase.TPwdFolder getCurFolder() { return system.wrap(pwdmgrapp_impl.view(this).curFolder, pwdbase.TPwdFolder::new); }
  public native void setCurFolder(pwdbase.TPwdFolder value);
  /**
   * Unwraps db, calls the app's addDatabase and wraps the database it returns.
   */
  public pwdbase.TPwdBase AddDatabase(pwdbase.TPwdBase db, boolean confirm) { return system.wrap(pwdmgrapp_impl.view(this).app.addDatabase(system.obj(db)), pwdbase.TPwdBase::new); }
  /**
   * Passes confirm to the app's addFolder and wraps the returned folder.
   */
  public pwdbase.TPwdFolder AddFolder(boolean confirm) { return system.wrap(pwdmgrapp_impl.view(this).app.addFolder(confirm), pwdbase.TPwdFolder::new); }
  public native void BeginUpdate();
  public native void EndUpdate();
  public native boolean IsDataLocked();
  public native void LockData();
  public native void UnlockData();
  public native int getSelCount();
  /**
   * Empties the view's selected collection and changes nothing else about the view.
   */
  public void ClearSelection() { pwdmgrapp_impl.view(this).selected.clear(); }
  /**
   * Passes the view object itself as the source collection, so every item currently in the view is
   * added to selected.
   */
  public void SelectAll() { pwdmgrapp_impl.view(this).selected.addAll(pwdmgrapp_impl.view(this)); }
  /**
   * Fetches the item at Index and tests whether selected contains it. Selection therefore follows
   * the item object rather than its position, so reordering the view keeps the same items
   * selected.
   */
  public boolean getSelected(int Index) { return pwdmgrapp_impl.view(this).selected.contains(pwdmgrapp_impl.view(this).get(Index)); }
  /**
   * Goes through the view's setSelected(Index, value) instead of changing selected directly.
   */
  public void setSelected(int Index, boolean value) { pwdmgrapp_impl.view(this).setSelected(Index, value); }
  /**
   * Calls the app's addRecord with saveChanges and wraps the returned record as a TPwdPassword.
   */
  public pwdbase.TPwdPassword AddRecord(boolean saveChanges, pwdbase.TPwdPassword recTemplate, boolean persistent, String templateId, String newId) { return system.wrap(pwdmgrapp_impl.view(this).app.addRecord(saveChanges), pwdbase.TPwdPassword::new); }
  public native boolean LocateItem(pwdbase.TPwdItem item);
  public native pwdmgrapp.TOnUpdateDataViewEvent getOnUpdate();
  /**
   * Stores the update handler on the view object, while its getter is native.
   */
  public void setOnUpdate(pwdmgrapp.TOnUpdateDataViewEvent value) { pwdmgrapp_impl.view(this).onUpdate = value; }
  public native void CopyFieldToClipboard(int fieldType);
  /**
   * Passes the view itself to the app's deleteSelected and returns that method's boolean.
   */
  public boolean DeleteSelected() { return pwdmgrapp_impl.view(this).app.deleteSelected(pwdmgrapp_impl.view(this)); }
  /**
   * Delegates to the app's customizeFields. The view's own state isn't passed along.
   */
  public void CustomizeFields() { pwdmgrapp_impl.view(this).app.customizeFields(); }
  public native classes.TList GetDataFields();
  public TDataView(long handle){super(handle);}  public TDataView(system.PascalObject notInit){super(notInit);}

public static TDataView Class(){return new TDataView(system.GetClassRef(53));}

public static system.TClass TClass(){return system.GetTClass(53);}
}

/**
 * Handler that receives the view and a TDataViewUpdateReason. The descriptor ends in V, matching
 * the void Execute.
 */
public static class TOnUpdateDataViewEvent extends system.MethodPtr 
{
protected void Execute(pwdmgrapp.TDataView sender, pwdmgrapp.TDataViewUpdateReason reason) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnUpdateDataViewEvent(){
  // Descriptor for Execute(TDataView, TDataViewUpdateReason) returning void. The $ separates each
  // nested class from pwdmgrapp.
  mSignature = "(Lpas/pwdmgrapp$TDataView;Lpas/pwdmgrapp$TDataViewUpdateReason;)V";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TOnUpdateDataViewEvent(Object object, String name){
  mSignature = "(Lpas/pwdmgrapp$TDataView;Lpas/pwdmgrapp$TDataViewUpdateReason;)V";
  mObject = object;
  mName = name;
}

protected TOnUpdateDataViewEvent(long handle, boolean reserved){
  mSignature = "(Lpas/pwdmgrapp$TDataView;Lpas/pwdmgrapp$TDataViewUpdateReason;)V";
  _pasobj = handle;
}

}
/**
 * Four reasons with the values 0 to 3. They are plain values, not combinable flags. urAll is 3,
 * which is urSelection 1 plus urData 2 in numbers, but equals compares Value exactly, so
 * urAll().equals(urData()) is false.
 */
public static class TDataViewUpdateReason extends system.Enum
{
  public static final int urNone = 0;
  public static final int urSelection = 1;
  public static final int urData = 2;
  public static final int urAll = 3;

  public static TDataViewUpdateReason urNone(){return new TDataViewUpdateReason(urNone);}
  public static TDataViewUpdateReason urSelection(){return new TDataViewUpdateReason(urSelection);}
  public static TDataViewUpdateReason urData(){return new TDataViewUpdateReason(urData);}
  public static TDataViewUpdateReason urAll(){return new TDataViewUpdateReason(urAll);}

  public TDataViewUpdateReason(int value){Value = value;}

  @Override
  public boolean equals(Object o){
    return o instanceof TDataViewUpdateReason && Value == ((TDataViewUpdateReason) o).Value || super.equals(o);
  }
}

/**
 * TDataView subtype with only a factory and constructors. TPwdMgrApp.getSearchResults wraps the
 * app's searchResults field into it.
 */
public static class TSearchResults extends TDataView
{
  public static native TSearchResults Create(TPwdMgrApp owner);
  public TSearchResults(long handle){super(handle);}  public TSearchResults(system.PascalObject notInit){super(notInit);}

public static TSearchResults Class(){return new TSearchResults(system.GetClassRef(54));}

public static system.TClass TClass(){return system.GetTClass(54);}
}

/**
 * Editor type with no members of its own beyond TCustomEditor. TPwdMgrApp.getSearchParamsUI
 * returns it natively.
 */
public static class TSearchParamsUI extends TCustomEditor
{
  public static native TSearchParamsUI Create(TPwdMgrApp owner);
  public TSearchParamsUI(long handle){super(handle);}  public TSearchParamsUI(system.PascalObject notInit){super(notInit);}

public static TSearchParamsUI Class(){return new TSearchParamsUI(system.GetClassRef(55));}

public static system.TClass TClass(){return system.GetTClass(55);}
}

/**
 * Logon editor. getUsers wraps the users list of the backing pwdmgrapp_impl.UserLogonEditor as
 * TStrings.
 */
public static class TUserLogonUI extends TCustomEditor
{
  public static native TUserLogonUI Create(TPwdMgrApp owner);
  public classes.TStrings getUsers() { return system.wrap(system.<pwdmgrapp_impl.UserLogonEditor>obj(this).users, classes.TStrings::new); }
  public TUserLogonUI(long handle){super(handle);}  public TUserLogonUI(system.PascalObject notInit){super(notInit);}

public static TUserLogonUI Class(){return new TUserLogonUI(system.GetClassRef(56));}

public static system.TClass TClass(){return system.GetTClass(56);}
}

/**
 * Capability flags for the UI. Most read the object from pwdmgrapp_impl.uiState(this);
 * CanDeleteFolder, CanEditRecord, CanOpen and CanSave are native.
 */
public static class TUiState extends system.TObject
{
  public static native TUiState Create();
  public boolean getCanAddItem() { return pwdmgrapp_impl.uiState(this).canAddItem(); }
  public boolean getCanEditFolder() { return pwdmgrapp_impl.uiState(this).canEditFolder(); }
  public native boolean getCanDeleteFolder();
  public native boolean getCanEditRecord();
  /**
   * Calls canDelete on the state object, not a method named for records.
   */
  public boolean getCanDeleteRecord() { return pwdmgrapp_impl.uiState(this).canDelete(); }
  public boolean getCanCustomizeFields() { return pwdmgrapp_impl.uiState(this).canCustomizeFields(); }
  public boolean getCanLogon() { return pwdmgrapp_impl.uiState(this).canLogon(); }
  public boolean getCanLogoff() { return pwdmgrapp_impl.uiState(this).canLogoff(); }
  public native boolean getCanOpen();
  /**
   * Closing is allowed exactly when the state object's app has a current database, that is, when
   * curDb() is not null.
   */
  public boolean getCanClose() { return pwdmgrapp_impl.uiState(this).app.curDb() != null; }
  public native boolean getCanSave();
  public boolean getCanWebSync() { return pwdmgrapp_impl.uiState(this).canWebSync(); }
  public TUiState(long handle){super(handle);}  public TUiState(system.PascalObject notInit){super(notInit);}

public static TUiState Class(){return new TUiState(system.GetClassRef(57));}

public static system.TClass TClass(){return system.GetTClass(57);}
}

/**
 * Base editor. readOnly, pageIndex, fields, title, editMode and the event handlers are fields of
 * the object from pwdmgrapp_impl.editor(this). The setters for fields, pageIndex, title and
 * editMode are native, while their getters read those Java fields directly.
 */
public static class TCustomEditor extends system.TObject
{
  public static native TCustomEditor Create(TPwdMgrApp owner);
  public boolean getReadOnly() { return pwdmgrapp_impl.editor(this).readOnly; }
  /**
   * Only readOnly has both accessors writing and reading the same Java field, so a value set here
   * comes back unchanged from getReadOnly.
   */
  public void setReadOnly(boolean value) { pwdmgrapp_impl.editor(this).readOnly = value; }
  public native void setFields(pwdmgrapp.TEditorFields value);
  public int getPageIndex() { return pwdmgrapp_impl.editor(this).pageIndex; }
  public native void setPageIndex(int value);
  public pwdmgrapp.TEditorFields getFields() { return system.wrap(pwdmgrapp_impl.editor(this).fields, TEditorFields::new); }
  public native void setTitle(String value);
  public String getTitle() { return pwdmgrapp_impl.editor(this).title; }
  /**
   * Event setters store the handler on the editor object. Only OnShow also has a Java getter; the
   * others are read natively.
   */
  public void setOnActivateField(pwdmgrapp.TActivateFieldEvent value) { pwdmgrapp_impl.editor(this).onActivateField = value; }
  public native pwdmgrapp.TActivateFieldEvent getOnActivateField();
  public void setOnCreate(pwdmgrapp.TEditorEvent value) { pwdmgrapp_impl.editor(this).onCreate = value; }
  public native pwdmgrapp.TEditorEvent getOnCreate();
  public void setOnDone(pwdmgrapp.TEditorEvent value) { pwdmgrapp_impl.editor(this).onDone = value; }
  public native pwdmgrapp.TEditorEvent getOnDone();
  public void setOnShow(pwdmgrapp.TEditorResEvent value) { pwdmgrapp_impl.editor(this).onShow = value; }
  /**
   * Casts the stored onShow back to TEditorResEvent. setOnShow only stores that type, so values
   * set through this class pass the cast.
   */
  public pwdmgrapp.TEditorResEvent getOnShow() { return (TEditorResEvent) pwdmgrapp_impl.editor(this).onShow; }
  public void setOnSave(pwdmgrapp.TEditorResEvent value) { pwdmgrapp_impl.editor(this).onSave = value; }
  public native pwdmgrapp.TEditorResEvent getOnSave();
  /**
   * Returns the editor object's validate result.
   */
  public boolean Validate() { return pwdmgrapp_impl.editor(this).validate(); }
  public boolean getEditMode() { return pwdmgrapp_impl.editor(this).editMode; }
  public native void setEditMode(boolean value);
  public TCustomEditor(long handle){super(handle);}  public TCustomEditor(system.PascalObject notInit){super(notInit);}

public static TCustomEditor Class(){return new TCustomEditor(system.GetClassRef(37));}

public static system.TClass TClass(){return system.GetTClass(37);}
}

/**
 * List of TEditorField owned by an editor. getItems and ByName go through
 * pwdmgrapp_impl.fields(this); Add, Move and Delete are native.
 */
public static class TEditorFields extends contnrs.__TObjectList
{
  public static native TEditorFields Create(TCustomEditor owner);
  public native pwdmgrapp.TEditorFieldClass getEditorFieldClass();
  public native void setEditorFieldClass(pwdmgrapp.TEditorFieldClass value);
  public native pwdmgrapp.TCustomEditor getEditor();
  /**
   * Reads the entry at Index from the Java list and wraps it as TEditorField.
   */
  public pwdmgrapp.TEditorField getItems(int Index) { return system.wrap(pwdmgrapp_impl.fields(this).get(Index), TEditorField::new); }
  public native pwdmgrapp.TEditorField Add();
  public native pwdmgrapp.TEditorField Add(String name, String title, String value, boolean isPersistent);
  /**
   * Wraps whatever the Java byName lookup returns for the given name.
   */
  public pwdmgrapp.TEditorField ByName(String name) { return system.wrap(pwdmgrapp_impl.fields(this).byName(name), TEditorField::new); }
  @Override public native void Move(int CurIndex, int NewIndex);
  @Override public native void Delete(int Index);
  public native system.TObject Last();
  public native system.TObject First();
  public TEditorFields(long handle){super(handle);}  public TEditorFields(system.PascalObject notInit){super(notInit);}

public static TEditorFields Class(){return new TEditorFields(system.GetClassRef(38));}

public static system.TClass TClass(){return system.GetTClass(38);}
}

/**
 * Editor field whose value is held as a String. The typed accessors convert to and from that
 * string, and name, ctrlIndex and value are plain Java fields.
 */
public static class TEditorField extends system.TObject
{
  public static native TEditorField Create(TEditorFields owner);
  public String getName() { return pwdmgrapp_impl.field(this).name; }
  public void setName(String value) { pwdmgrapp_impl.field(this).name = value; }
  public native String getOldValue();
  public native void setOldValue(String value);
  public native int getIndex();
  public native void setIndex(int value);
  public int getCtrlIndex() { return pwdmgrapp_impl.field(this).ctrlIndex; }
  public void setCtrlIndex(int value) { pwdmgrapp_impl.field(this).ctrlIndex = value; }
  public String getTitle() { return pwdmgrapp_impl.field(this).title; }
  public native void setTitle(String value);
  public String getValue() { return pwdmgrapp_impl.field(this).value; }
  public void setValue(String value) { pwdmgrapp_impl.field(this).value = value; }
  public native boolean getRequired();
  public native void setRequired(boolean value);
  public boolean getReadOnly() { return pwdmgrapp_impl.field(this).readOnly; }
  public native void setReadOnly(boolean value);
  /**
   * Boolean conversion is left to the field object's getAsBoolean and setAsBoolean in both
   * directions.
   */
  public boolean getAsBoolean() { return pwdmgrapp_impl.field(this).getAsBoolean(); }
  public void setAsBoolean(boolean value) { pwdmgrapp_impl.field(this).setAsBoolean(value); }
  public int getAsInteger() { return pwdmgrapp_impl.field(this).getAsInteger(); }
  /**
   * Stores the decimal text of value, so 42 becomes "42" and -7 becomes "-7". getAsInteger reads
   * it back through the field object's own conversion.
   */
  public void setAsInteger(int value) { pwdmgrapp_impl.field(this).value = Integer.toString(value); }
  public native pwdmgrapp.TEditorFields getOwner();
  public TEditorField(long handle){super(handle);}  public TEditorField(system.PascalObject notInit){super(notInit);}

public static TEditorField Class(){return new TEditorField(system.GetClassRef(39));}

public static system.TClass TClass(){return system.GetTClass(39);}
}

/**
 * Has only a PascalObject constructor. TEditorFields uses it as the type of its editorFieldClass
 * property.
 */
public static class TEditorFieldClass extends pwdmgrapp.TEditorField
{
  public TEditorFieldClass(system.PascalObject notInit){super(notInit);}
}

/**
 * TEditorFields subtype with only a PascalObject constructor.
 */
public static class TEditorFieldsClass extends pwdmgrapp.TEditorFields
{
  public TEditorFieldsClass(system.PascalObject notInit){super(notInit);}
}

/**
 * Record editor: rec and imageIndex are fields of the object from
 * pwdmgrapp_impl.recordEditor(this), and setRec is native.
 */
public static class TRecordEditor extends pwdmgrapp.TCustomEditor
{
  public static native TRecordEditor Create(TPwdMgrApp owner);
  public pwdbase.TPwdPassword getRec() { return system.wrap(pwdmgrapp_impl.recordEditor(this).rec, pwdbase.TPwdPassword::new); }
  public native void setRec(pwdbase.TPwdPassword value);
  public int getImageIndex() { return pwdmgrapp_impl.recordEditor(this).imageIndex; }
  public void setImageIndex(int value) { pwdmgrapp_impl.recordEditor(this).imageIndex = value; }
  public TRecordEditor(long handle){super(handle);}  public TRecordEditor(system.PascalObject notInit){super(notInit);}

public static TRecordEditor Class(){return new TRecordEditor(system.GetClassRef(40));}

public static system.TClass TClass(){return system.GetTClass(40);}
}

/**
 * Editor field tied to a stored TPwdField. LoadProtectedField reaches the record editor through
 * the static pwdmgrapp_impl.theApp rather than through an owner, and passes this field unwrapped.
 */
public static class TRecordEditorField extends pwdmgrapp.TEditorField
{
  public static native TRecordEditorField Create(TEditorFields owner);
  public native boolean getProtectedFieldLoaded();
  public native void setField(pwdbase.TPwdField value);
  /**
   * Wraps the field member of the backing pwdmgrapp_impl.RecordEditorField; the setter above is
   * native.
   */
  public pwdbase.TPwdField getField() { return system.wrap(system.<pwdmgrapp_impl.RecordEditorField>obj(this).field, pwdbase.TPwdField::new); }
  public boolean LoadProtectedField() { return pwdmgrapp_impl.theApp.recordEditor.loadProtectedField(system.obj(this)); }
  public TRecordEditorField(long handle){super(handle);}  public TRecordEditorField(system.PascalObject notInit){super(notInit);}

public static TRecordEditorField Class(){return new TRecordEditorField(system.GetClassRef(41));}

public static system.TClass TClass(){return system.GetTClass(41);}
}

/**
 * Folder editor. Its template list and the image index of each template come from the backing
 * pwdmgrapp_impl.FolderEditor.
 */
public static class TFolderEditor extends pwdmgrapp.TCustomEditor
{
  public static native TFolderEditor Create(TPwdMgrApp owner);
  public classes.TStrings getTemplates() { return system.wrap(system.<pwdmgrapp_impl.FolderEditor>obj(this).templates, classes.TStrings::new); }
  /**
   * Passes index straight to templateImageIndex; there is no range check here.
   */
  public int GetTemplateImageIndex(int index) { return system.<pwdmgrapp_impl.FolderEditor>obj(this).templateImageIndex(index); }
  public TFolderEditor(long handle){super(handle);}  public TFolderEditor(system.PascalObject notInit){super(notInit);}

public static TFolderEditor Class(){return new TFolderEditor(system.GetClassRef(42));}

public static system.TClass TClass(){return system.GetTClass(42);}
}

/**
 * Database editor that keeps two databases, db and eDb, plus a cloud provider name and a password
 * verification string. Both database setters are native; the string properties are Java fields of
 * the object from pwdmgrapp_impl.dbEditor(this).
 */
public static class TDatabaseEditor extends pwdmgrapp.TCustomEditor
{
  public static native TDatabaseEditor Create(TPwdMgrApp owner);
  public native boolean getCanChangeSync();
  public String getCloudProvider() { return pwdmgrapp_impl.dbEditor(this).cloudProvider; }
  public void setCloudProvider(String value) { pwdmgrapp_impl.dbEditor(this).cloudProvider = value; }
  public pwdbase.TPwdBase getEDb() { return system.wrap(pwdmgrapp_impl.dbEditor(this).eDb, pwdbase.TPwdBase::new); }
  public native void setEDb(pwdbase.TPwdBase value);
  public pwdbase.TPwdBase getDb() { return system.wrap(pwdmgrapp_impl.dbEditor(this).db, pwdbase.TPwdBase::new); }
  public native void setDb(pwdbase.TPwdBase value);
  /**
   * passwordVerify is a plain field on the editor object. Both accessors read and write it
   * directly.
   */
  public String getPasswordVerify() { return pwdmgrapp_impl.dbEditor(this).passwordVerify; }
  public void setPasswordVerify(String value) { pwdmgrapp_impl.dbEditor(this).passwordVerify = value; }
  public TDatabaseEditor(long handle){super(handle);}  public TDatabaseEditor(system.PascalObject notInit){super(notInit);}

public static TDatabaseEditor Class(){return new TDatabaseEditor(system.GetClassRef(43));}

public static system.TClass TClass(){return system.GetTClass(43);}
}

/**
 * Field-list editor. curItem and the item operations go to the backing FieldListEditor, which also
 * owns the folder and the field and section sub-editors.
 */
public static class TFieldListEditor extends TCustomEditor
{
  public static native TFieldListEditor Create(TPwdMgrApp owner);
  public int getCurItem() { return system.<pwdmgrapp_impl.FieldListEditor>obj(this).curItem; }
  public void setCurItem(int value) { system.<pwdmgrapp_impl.FieldListEditor>obj(this).curItem = value; }
  /**
   * MoveItem and CanMoveItem are native and take the same direction value, so a caller can check a
   * move before making it.
   */
  public native void MoveItem(int direction);
  public boolean DeleteItem() { return system.<pwdmgrapp_impl.FieldListEditor>obj(this).deleteItem(); }
  /**
   * Passes both flags unchanged to addField and returns its boolean.
   */
  public boolean AddField(boolean isSection, boolean isSAuth) { return system.<pwdmgrapp_impl.FieldListEditor>obj(this).addField(isSection, isSAuth); }
  /**
   * Passes the source and destination indexes unchanged to dragItem.
   */
  public boolean DragItem(int sourceIdx, int destIdx) { return system.<pwdmgrapp_impl.FieldListEditor>obj(this).dragItem(sourceIdx, destIdx); }
  public pwdbase.TPwdFolder getFolder() { return system.wrap(system.<pwdmgrapp_impl.FieldListEditor>obj(this).folder, pwdbase.TPwdFolder::new); }
  public TFieldEditor getFieldEditor() { return system.wrap(system.<pwdmgrapp_impl.FieldListEditor>obj(this).fieldEditor, TFieldEditor::new); }
  public TSectionEditor getSectionEditor() { return system.wrap(system.<pwdmgrapp_impl.FieldListEditor>obj(this).sectionEditor, TSectionEditor::new); }
  /**
   * Unwraps the caller's list with system.obj and hands it to getCategories.
   */
  public void GetCategories(classes.TStrings list) { system.<pwdmgrapp_impl.FieldListEditor>obj(this).getCategories(system.obj(list)); }
  public native boolean CanMoveItem(int direction);
  public boolean CanDeleteItem() { return system.<pwdmgrapp_impl.FieldListEditor>obj(this).canDeleteItem(); }
  public TFieldListEditor(long handle){super(handle);}  public TFieldListEditor(system.PascalObject notInit){super(notInit);}

public static TFieldListEditor Class(){return new TFieldListEditor(system.GetClassRef(44));}

public static system.TClass TClass(){return system.GetTClass(44);}
}

/**
 * Editable field definition: type and subtype as shorts, dictionary values, category and
 * description, all Java fields of the backing FieldsEditorField. isPersistent has only a getter
 * here.
 */
public static class TFieldsEditorField extends pwdmgrapp.TEditorField
{
  public static native TFieldsEditorField Create(TEditorFields owner);
  public boolean getIsPersistent() { return system.<pwdmgrapp_impl.FieldsEditorField>obj(this).persistent; }
  public native boolean getIsSection();
  public native int getId();
  public native void setId(int value);
  /**
   * The type and subtype are shorts, the same width as the parameters of
   * TPwdMgrApp.GetFieldTypeText.
   */
  public short getFieldType() { return system.<pwdmgrapp_impl.FieldsEditorField>obj(this).type; }
  public void setFieldType(short value) { system.<pwdmgrapp_impl.FieldsEditorField>obj(this).type = value; }
  public short getFieldSubType() { return system.<pwdmgrapp_impl.FieldsEditorField>obj(this).subType; }
  public void setFieldSubType(short value) { system.<pwdmgrapp_impl.FieldsEditorField>obj(this).subType = value; }
  public String getDicValues() { return system.<pwdmgrapp_impl.FieldsEditorField>obj(this).dicValues; }
  public void setDicValues(String value) { system.<pwdmgrapp_impl.FieldsEditorField>obj(this).dicValues = value; }
  public int getCategory() { return system.<pwdmgrapp_impl.FieldsEditorField>obj(this).category; }
  public void setCategory(int value) { system.<pwdmgrapp_impl.FieldsEditorField>obj(this).category = value; }
  public String getDescription() { return system.<pwdmgrapp_impl.FieldsEditorField>obj(this).description; }
  public void setDescription(String value) { system.<pwdmgrapp_impl.FieldsEditorField>obj(this).description = value; }
  public native int getEditorPosition();
  public native void setEditorPosition(int value);
  public TFieldsEditorField(long handle){super(handle);}  public TFieldsEditorField(system.PascalObject notInit){super(notInit);}

public static TFieldsEditorField Class(){return new TFieldsEditorField(system.GetClassRef(45));}

public static system.TClass TClass(){return system.GetTClass(45);}
}

/**
 * TEditorFields subtype with only a factory and constructors.
 */
public static class TFieldsEditorFieldList extends TEditorFields
{
  public static native TFieldsEditorFieldList Create(TCustomEditor owner);
  public TFieldsEditorFieldList(long handle){super(handle);}  public TFieldsEditorFieldList(system.PascalObject notInit){super(notInit);}

public static TFieldsEditorFieldList Class(){return new TFieldsEditorFieldList(system.GetClassRef(46));}

public static system.TClass TClass(){return system.GetTClass(46);}
}

/**
 * Field editor. getField wraps the backing FieldEditor's field, and the two list methods fill a
 * TStrings through the backing object.
 */
public static class TFieldEditor extends pwdmgrapp.TCustomEditor
{
  public static native TFieldEditor Create(TPwdMgrApp owner);
  public pwdmgrapp.TFieldsEditorField getField() { return system.wrap(system.<pwdmgrapp_impl.FieldEditor>obj(this).field, TFieldsEditorField::new); }
  public void GetFieldTypes(classes.TStrings list) { system.<pwdmgrapp_impl.FieldEditor>obj(this).getFieldTypes(system.obj(list)); }
  /**
   * fieldType is an int here. A short from TFieldsEditorField.getFieldType widens to int without
   * loss.
   */
  public void GetFieldOptions(classes.TStrings list, int fieldType) { system.<pwdmgrapp_impl.FieldEditor>obj(this).getFieldOptions(system.obj(list), fieldType); }
  public TFieldEditor(long handle){super(handle);}  public TFieldEditor(system.PascalObject notInit){super(notInit);}

public static TFieldEditor Class(){return new TFieldEditor(system.GetClassRef(47));}

public static system.TClass TClass(){return system.GetTClass(47);}
}

/**
 * Editor with no members beyond TCustomEditor; TFieldListEditor.getSectionEditor returns it.
 */
public static class TSectionEditor extends pwdmgrapp.TCustomEditor
{
  public static native TSectionEditor Create(TPwdMgrApp owner);
  public TSectionEditor(long handle){super(handle);}  public TSectionEditor(system.PascalObject notInit){super(notInit);}

public static TSectionEditor Class(){return new TSectionEditor(system.GetClassRef(48));}

public static system.TClass TClass(){return system.GetTClass(48);}
}

/**
 * Password-generator editor. Templates and generate come from the object from
 * pwdmgrapp_impl.pwdGen(this), and getIsStandalone is native.
 */
public static class TPwdGenUI extends TCustomEditor
{
  public static native TPwdGenUI Create(TPwdMgrApp owner);
  public classes.TStrings getTemplates() { return system.wrap(pwdmgrapp_impl.pwdGen(this).templates, classes.TStrings::new); }
  public native boolean getIsStandalone();
  /**
   * Passes applyTemplate to generate. TPwdMgrApp.PasswordGenerator goes through the app's
   * passwordGenerator instead.
   */
  public String Generate(boolean applyTemplate) { return pwdmgrapp_impl.pwdGen(this).generate(applyTemplate); }
  public TPwdGenUI(long handle){super(handle);}  public TPwdGenUI(system.PascalObject notInit){super(notInit);}

public static TPwdGenUI Class(){return new TPwdGenUI(system.GetClassRef(49));}

public static system.TClass TClass(){return system.GetTClass(49);}
}

/**
 * Options editor whose only own member is a native getter for TDbLocations.
 */
public static class TOptionsUI extends TCustomEditor
{
  public static native TOptionsUI Create(TPwdMgrApp owner);
  public native TDbLocations getDbLocations();
  public TOptionsUI(long handle){super(handle);}  public TOptionsUI(system.PascalObject notInit){super(notInit);}

public static TOptionsUI Class(){return new TOptionsUI(system.GetClassRef(50));}

public static system.TClass TClass(){return system.GetTClass(50);}
}

public static class TOnMsgBoxEvent extends system.MethodPtr 
{
protected int Execute(String text, String button0, String button1, String button2, String button3, int defaultButton) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnMsgBoxEvent(){
  mSignature = "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TOnMsgBoxEvent(Object object, String name){
  mSignature = "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I";
  mObject = object;
  mName = name;
}

protected TOnMsgBoxEvent(long handle, boolean reserved){
  mSignature = "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)I";
  _pasobj = handle;
}

}
/**
 * Handler that gets a TWebDrive and an authorization URL and returns a boolean;
 * setOnOpenSyncAuthURL stores it on the app.
 */
public static class TOnOpenSyncAuthURLEvent extends system.MethodPtr 
{
protected boolean Execute(webdrive.TWebDrive driver, String authURL) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnOpenSyncAuthURLEvent(){
  mSignature = "(Lpas/webdrive$TWebDrive;Ljava/lang/String;)Z";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TOnOpenSyncAuthURLEvent(Object object, String name){
  mSignature = "(Lpas/webdrive$TWebDrive;Ljava/lang/String;)Z";
  mObject = object;
  mName = name;
}

protected TOnOpenSyncAuthURLEvent(long handle, boolean reserved){
  mSignature = "(Lpas/webdrive$TWebDrive;Ljava/lang/String;)Z";
  _pasobj = handle;
}

}
/**
 * Handler for a database and a silent flag with no result. It has the same shape as
 * TPwdMgrApp.CloudSync.
 */
public static class TOnCloudSyncEvent extends system.MethodPtr 
{
protected void Execute(pwdbase.TPwdBase db, boolean silent) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnCloudSyncEvent(){
  // Z stands for the boolean silent parameter and V for the void result.
  mSignature = "(Lpas/pwdbase$TPwdBase;Z)V";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TOnCloudSyncEvent(Object object, String name){
  mSignature = "(Lpas/pwdbase$TPwdBase;Z)V";
  mObject = object;
  mName = name;
}

protected TOnCloudSyncEvent(long handle, boolean reserved){
  mSignature = "(Lpas/pwdbase$TPwdBase;Z)V";
  _pasobj = handle;
}

}
/**
 * Handler with one String and no result. TPwdMgrApp.ClipboardCopyText passes its text on to it.
 */
public static class TOnClipboardCopyTextEvent extends system.MethodPtr 
{
protected void Execute(String text) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnClipboardCopyTextEvent(){
  mSignature = "(Ljava/lang/String;)V";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TOnClipboardCopyTextEvent(Object object, String name){
  mSignature = "(Ljava/lang/String;)V";
  mObject = object;
  mName = name;
}

protected TOnClipboardCopyTextEvent(long handle, boolean reserved){
  mSignature = "(Ljava/lang/String;)V";
  _pasobj = handle;
}

}
/**
 * Handler with no parameters that returns a String, as the descriptor ()Ljava/lang/String; shows.
 */
public static class TOnClipboardGetTextEvent extends system.MethodPtr 
{
protected String Execute() throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TOnClipboardGetTextEvent(){
  mSignature = "()Ljava/lang/String;";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TOnClipboardGetTextEvent(Object object, String name){
  mSignature = "()Ljava/lang/String;";
  mObject = object;
  mName = name;
}

protected TOnClipboardGetTextEvent(long handle, boolean reserved){
  mSignature = "()Ljava/lang/String;";
  _pasobj = handle;
}

}
/**
 * Handler with no parameters that returns a boolean (descriptor ()Z). The app stores one for the
 * OnIsTickAllowed property.
 */
public static class TSimpleResEvent extends system.MethodPtr 
{
protected boolean Execute() throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TSimpleResEvent(){
  mSignature = "()Z";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TSimpleResEvent(Object object, String name){
  mSignature = "()Z";
  mObject = object;
  mName = name;
}

protected TSimpleResEvent(long handle, boolean reserved){
  mSignature = "()Z";
  _pasobj = handle;
}

}
/**
 * Handler with no parameters and no result (descriptor ()V). It is used by several app events such
 * as OnAppBusy and OnCloseModalForms.
 */
public static class TSimpleEvent extends system.MethodPtr 
{
protected void Execute() throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TSimpleEvent(){
  mSignature = "()V";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TSimpleEvent(Object object, String name){
  mSignature = "()V";
  mObject = object;
  mName = name;
}

protected TSimpleEvent(long handle, boolean reserved){
  mSignature = "()V";
  _pasobj = handle;
}

}
/**
 * Handler that receives the editor and returns nothing; TCustomEditor stores one each for OnCreate
 * and OnDone.
 */
public static class TEditorEvent extends system.MethodPtr 
{
protected void Execute(pwdmgrapp.TCustomEditor editor) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TEditorEvent(){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;)V";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TEditorEvent(Object object, String name){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;)V";
  mObject = object;
  mName = name;
}

protected TEditorEvent(long handle, boolean reserved){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;)V";
  _pasobj = handle;
}

}
/**
 * Same parameter as TEditorEvent but returning a boolean; TCustomEditor uses it for OnShow and
 * OnSave.
 */
public static class TEditorResEvent extends system.MethodPtr 
{
protected boolean Execute(pwdmgrapp.TCustomEditor editor) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TEditorResEvent(){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;)Z";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TEditorResEvent(Object object, String name){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;)Z";
  mObject = object;
  mName = name;
}

protected TEditorResEvent(long handle, boolean reserved){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;)Z";
  _pasobj = handle;
}

}
/**
 * Handler with the editor and an int field index; TCustomEditor stores it for OnActivateField.
 */
public static class TActivateFieldEvent extends system.MethodPtr 
{
protected void Execute(pwdmgrapp.TCustomEditor sentedit, int fieldIndex) throws NoSuchMethodException{
  throw new NoSuchMethodException();
}
public  TActivateFieldEvent(){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;I)V";
  mObject = this;
  mName = "Execute";
}

@Deprecated public TActivateFieldEvent(Object object, String name){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;I)V";
  mObject = object;
  mName = name;
}

protected TActivateFieldEvent(long handle, boolean reserved){
  mSignature = "(Lpas/pwdmgrapp$TCustomEditor;I)V";
  _pasobj = handle;
}

}
/**
 * Takes the text as a String array, so the callee can replace the element and the caller sees the
 * new value.
 */
public static native String ExtractPart(String[] text, String delimiter);
/**
 * The application instance is read and written only through these native statics.
 */
public static native TPwdMgrApp getApp();
public static native void setApp(TPwdMgrApp value);
/**
 * Reads the same static pwdmgrapp_impl.appName that TPwdMgrApp.Name returns, while setAppName just
 * below is native.
 */
public static String getAppName() { return pwdmgrapp_impl.appName; }
public static native void setAppName(String value);
/**
 * The company name has no Java field; both accessors are native.
 */
public static native String getCompanyName();
public static native void setCompanyName(String value);
}
