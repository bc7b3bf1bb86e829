/*
 * Wraps TPwdBaseWebSync, whose members add pwdbase.TPwdBase databases, sync them, cancel, and
 * report a status and message. It also declares its status enum and three callback types. The
 * Java-bodied members unwrap the handle into a pwdbasewebsync_impl.WebSync and call or assign its
 * members. Along the way they convert arguments with system.obj and results with system.wrap,
 * while the other members are native. The begin and progress callbacks receive a boolean[] cancel
 * that the handler can write to.
 */
package pas;

public class pwdbasewebsync
{
  public static class TWebSyncBeginEvent extends system.MethodPtr 
  {
    public TWebSyncBeginEvent()
    {
      // The descriptor (TPwdBase, boolean[])V matches Execute below. A handler can set an element
      // of cancel, and the caller can read it after the call returns, which a plain boolean
      // parameter would not allow.
      mSignature = "(Lpas/pwdbase$TPwdBase;[Z)V"; mObject = this; mName = "Execute";
    }
    
    protected TWebSyncBeginEvent(long pasobj, boolean b) {
      mSignature = "(Lpas/pwdbase$TPwdBase;[Z)V";
      _pasobj = pasobj;
    }
    
    @Deprecated
    public TWebSyncBeginEvent(Object target, String name) { 
      mSignature = "(Lpas/pwdbase$TPwdBase;[Z)V"; 
      mObject = target;
      mName = name;
    }
    
    protected void Execute(pwdbase.TPwdBase pwdb, boolean[] cancel) throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  public static class TWebSyncNetworkAvailableEvent extends system.MethodPtr 
  {
    public TWebSyncNetworkAvailableEvent()
    {
      // The descriptor ()Z describes an Execute that takes no arguments and returns a boolean.
      mSignature = "()Z"; mObject = this; mName = "Execute";
    }
    
    protected TWebSyncNetworkAvailableEvent(long pasobj, boolean b) {
      mSignature = "()Z";
      _pasobj = pasobj;
    }
    
    @Deprecated
    public TWebSyncNetworkAvailableEvent(Object target, String name) { 
      mSignature = "()Z"; 
      mObject = target;
      mName = name;
    }
    
    protected boolean Execute() throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  public static class TWebSyncProgressEvent extends system.MethodPtr 
  {
    public TWebSyncProgressEvent()
    {
      // The descriptor matches Execute(TPwdBase, String, int, boolean[]) returning void. Its
      // arguments are the database, a message, an int progress value and the writable cancel
      // array.
      mSignature = "(Lpas/pwdbase$TPwdBase;Ljava/lang/String;I[Z)V"; mObject = this; mName = "Execute";
    }
    
    protected TWebSyncProgressEvent(long pasobj, boolean b) {
      mSignature = "(Lpas/pwdbase$TPwdBase;Ljava/lang/String;I[Z)V";
      _pasobj = pasobj;
    }
    
    @Deprecated
    public TWebSyncProgressEvent(Object target, String name) { 
      mSignature = "(Lpas/pwdbase$TPwdBase;Ljava/lang/String;I[Z)V"; 
      mObject = target;
      mName = name;
    }
    
    /**
     * Subclasses override this, because the base body only throws NoSuchMethodException.
     */
    protected void Execute(pwdbase.TPwdBase pwdb, String msg, int progress, boolean[] cancel) throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  /**
   * Ordinals run from 0 to 4, and getStatus below builds one of these from WebSync's status value.
   */
  public static class TWebSyncStatus extends system.Enum
  {
    public static final int wsNew = 0;
    public static final int wsSync = 1;
    public static final int wsError = 2;
    public static final int wsCancel = 3;
    public static final int wsDone = 4;
    public static TWebSyncStatus wsNew() { return new TWebSyncStatus(wsNew); }
    public static TWebSyncStatus wsSync() { return new TWebSyncStatus(wsSync); }
    public static TWebSyncStatus wsError() { return new TWebSyncStatus(wsError); }
    public static TWebSyncStatus wsCancel() { return new TWebSyncStatus(wsCancel); }
    public static TWebSyncStatus wsDone() { return new TWebSyncStatus(wsDone); }
    public TWebSyncStatus(int value) {Value = value;}
    /**
     * Because getStatus returns a new object on each call, statuses should be compared with equals
     * or by Value, never with ==. For example, getStatus().equals(wsDone()) is true when WebSync's
     * status is 4.
     */
    public boolean equals(Object other) { return other instanceof TWebSyncStatus && Value == ((TWebSyncStatus)other).Value || super.equals(other); }
  }
  
  public static class TPwdBaseWebSync extends system.TObject
  {
    public TPwdBaseWebSync(system.PascalObject pasobj) { super(pasobj); }
    public TPwdBaseWebSync(long pasobj) { super(pasobj); }
    public static TPwdBaseWebSync Class() { return new TPwdBaseWebSync(system.GetClassRef(32)); }
    public static system.TClass TClass() { return system.GetTClass(32); }
    
    public native static TPwdBaseWebSync Create();
    /**
     * Unwraps the TPwdBase wrapper with system.obj, so WebSync.addDatabase receives the underlying
     * object rather than the wrapper.
     */
    public void AddDatabase(pwdbase.TPwdBase pwdb) { system.<pwdbasewebsync_impl.WebSync>obj(this).addDatabase(system.obj(pwdb)); }
    public native void AddPendingSyncDb(pwdbase.TPwdBase pwdb);
    public native boolean CanSync(pwdbase.TPwdBase pwdb);
    public void Cancel() { system.<pwdbasewebsync_impl.WebSync>obj(this).cancel(); }
    public void CheckNetworkConnection() { system.<pwdbasewebsync_impl.WebSync>obj(this).checkNetworkConnection(); }
    public native void Clear();
    public native void ClearPendingSync();
    public native boolean DownloadDatabases(String[] files, classes.TStrings dbNames, String dstPath);
    public native boolean GetAvailableDatabases(String[] files, classes.TStrings dbNames);
    /**
     * Both TStrings arguments are unwrapped with system.obj before WebSync.getDrives receives
     * them.
     */
    public void GetDrives(classes.TStrings currentDrive, classes.TStrings drives) { system.<pwdbasewebsync_impl.WebSync>obj(this).getDrives(system.obj(currentDrive), system.obj(drives)); }
    public native String GetPendignSyncDb();
    public native boolean IsDatabaseInSync(pwdbase.TPwdBase pwdb);
    public native boolean IsNetworkAvailable();
    public native boolean IsPendingSync();
    public native boolean IsPendingSyncDb(pwdbase.TPwdBase pwdb);
    /**
     * Delegates to WebSync.sync and passes the all flag through unchanged.
     */
    public void Sync(boolean all) { system.<pwdbasewebsync_impl.WebSync>obj(this).sync(all); }
    public native String getAppId();
    public native String getAppName();
    public native int getCanSyncTimeOut();
    /**
     * Wraps WebSync's curDb field in a new TPwdBase through its constructor reference. getCurDrive
     * below does the same with curDrive and TWebDrive.
     */
    public pwdbase.TPwdBase getCurDb() { return system.wrap(system.<pwdbasewebsync_impl.WebSync>obj(this).curDb, pwdbase.TPwdBase::new); }
    public webdrive.TWebDrive getCurDrive() { return system.wrap(system.<pwdbasewebsync_impl.WebSync>obj(this).curDrive, webdrive.TWebDrive::new); }
    public native classes.TNotifyEvent getOnEndConnectAsync();
    public native classes.TNotifyEvent getOnInitDrive();
    public native TWebSyncNetworkAvailableEvent getOnIsNetworkAvailable();
    public native oauth2.TOnOpenUrlEvent getOnOpenUrl();
    /**
     * Casts the onProgress field back to TWebSyncProgressEvent. setOnProgress stores only that
     * type, but any other value in the field would make this cast throw ClassCastException.
     */
    public TWebSyncProgressEvent getOnProgress() { return (TWebSyncProgressEvent) system.<pwdbasewebsync_impl.WebSync>obj(this).onProgress; }
    public native classes.TNotifyEvent getOnStartConnectAsync();
    public native TWebSyncBeginEvent getOnSyncBegin();
    public native classes.TNotifyEvent getOnSyncComplete();
    public native classes.TNotifyEvent getOnSyncEnd();
    /**
     * Builds a new TWebSyncStatus from WebSync's status on each call, and getStatusMsg below reads
     * statusMsg the same direct way.
     */
    public TWebSyncStatus getStatus() { return new TWebSyncStatus(system.<pwdbasewebsync_impl.WebSync>obj(this).status); }
    public String getStatusMsg() { return system.<pwdbasewebsync_impl.WebSync>obj(this).statusMsg; }
    public native void setAppId(String avalue);
    public native void setAppName(String avalue);
    public native void setCanSyncTimeOut(int avalue);
    /**
     * These three setters assign WebSync fields directly. The getters for OnEndConnectAsync and
     * OnIsNetworkAvailable are native, while getOnProgress reads its field in Java.
     */
    public void setOnEndConnectAsync(classes.TNotifyEvent avalue) { system.<pwdbasewebsync_impl.WebSync>obj(this).onEndConnectAsync = avalue; }
    public native void setOnInitDrive(classes.TNotifyEvent avalue);
    public void setOnIsNetworkAvailable(TWebSyncNetworkAvailableEvent avalue) { system.<pwdbasewebsync_impl.WebSync>obj(this).onIsNetworkAvailable = avalue; }
    public native void setOnOpenUrl(oauth2.TOnOpenUrlEvent avalue);
    public void setOnProgress(TWebSyncProgressEvent avalue) { system.<pwdbasewebsync_impl.WebSync>obj(this).onProgress = avalue; }
    public native void setOnStartConnectAsync(classes.TNotifyEvent avalue);
    public native void setOnSyncBegin(TWebSyncBeginEvent avalue);
    public native void setOnSyncComplete(classes.TNotifyEvent avalue);
    public native void setOnSyncEnd(classes.TNotifyEvent avalue);
  }
  
  
}
