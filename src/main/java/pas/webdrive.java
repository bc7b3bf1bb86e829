/*
 * Java bindings for web drive objects. Most members are native; a few read Java-side
 * implementation objects fetched with system.obj. The event classes extend system.MethodPtr and
 * record a JVM method descriptor with a target object and method name for invoking callbacks.
 */
package pas;

public class webdrive {
 public static class TWebDriveOAuth2 extends pas.webdrive.TWebDrive {
  public TWebDriveOAuth2(system.PascalObject pas){
   super(pas);
  }
  public TWebDriveOAuth2(long pas){
   super(pas);
  }
  /**
   * Wraps the auth field of the OAuth2Drive implementation object in a TOAuth2 through
   * system.wrap.
   */
  public oauth2.TOAuth2 getAuth() { return system.wrap(system.<webdrive_impl.OAuth2Drive>obj(this).auth, oauth2.TOAuth2::new); }
  public boolean CanEmbedAuth() { return system.<webdrive_impl.OAuth2Drive>obj(this).canEmbedAuth(); }
  /**
   * Class() wraps the reference from system.GetClassRef, and TClass() returns the matching
   * system.TClass; each class in this file uses one index for both.
   */
  public static pas.webdrive.TWebDriveOAuth2 Class(){
   return(new pas.webdrive.TWebDriveOAuth2(system.GetClassRef(31)));
  }
  public static system.TClass TClass(){
   return(system.GetTClass(31));
  }
 }
 public static class TOnProvideAlternativeCredentials extends system.MethodPtr {
  /**
   * The default body throws, so a callback built with the no-argument constructor needs a subclass
   * that overrides Execute.
   */
  protected boolean Execute(pas.webdrive.TWebDrive Sender) throws NoSuchMethodException {
   throw(new NoSuchMethodException());
  }
  public TOnProvideAlternativeCredentials() {
   // The descriptor takes one TWebDrive and returns boolean (Z), matching Execute's parameter list
   // and return type.
   mSignature = "(Lpas/webdrive$TWebDrive;)Z";
   // Targets this object's own Execute, so a subclass's override is the method named.
   mObject = this;
   mName = "Execute";
  }
  /**
   * Wraps an existing native pointer; dummy only separates this overload, and mObject and mName
   * stay unset.
   */
  protected TOnProvideAlternativeCredentials(long _pasobj, boolean dummy) {
   mSignature = "(Lpas/webdrive$TWebDrive;)Z";
   this._pasobj = _pasobj;
  }
  @Deprecated
  public TOnProvideAlternativeCredentials(Object obj, String method) {
   mSignature = "(Lpas/webdrive$TWebDrive;)Z";
   mObject = obj;
   mName = method;
  }
 }
 public static class TOnProgressEvent extends system.MethodPtr {
  protected void Execute(pas.webdrive.TWebDrive Sender, java.lang.String FileName, long Done, long Total) throws NoSuchMethodException {
   throw(new NoSuchMethodException());
  }
  public TOnProgressEvent() {
   // Two longs (J) for Done and Total and a void (V) return, matching Execute.
   mSignature = "(Lpas/webdrive$TWebDrive;Ljava/lang/String;JJ)V";
   mObject = this;
   mName = "Execute";
  }
  protected TOnProgressEvent(long _pasobj, boolean dummy) {
   mSignature = "(Lpas/webdrive$TWebDrive;Ljava/lang/String;JJ)V";
   this._pasobj = _pasobj;
  }
  @Deprecated
  public TOnProgressEvent(Object obj, String method) {
   mSignature = "(Lpas/webdrive$TWebDrive;Ljava/lang/String;JJ)V";
   mObject = obj;
   mName = method;
  }
 }
 /**
  * Each property is a native getter and setter pair, except getModifiedLocal and getFileCount,
  * which have no setter.
  */
 public static class TWebFileInfo extends system.TObject {
  public static native pas.webdrive.TWebFileInfo Create();
  public native String getName();
  public native void setName(String value);
  public native long getSize();
  public native void setSize(long value);
  public native double getModified();
  public native void setModified(double value);
  public native double getModifiedLocal();
  public native String getRevision();
  public native void setRevision(String value);
  public native boolean getIsFolder();
  public native void setIsFolder(boolean value);
  public native boolean getDeleted();
  public native void setDeleted(boolean value);
  public native int getFileCount();
  public native void Clear();
  public native pas.webdrive.TWebFileInfo getFiles(int Idx);
  public TWebFileInfo(system.PascalObject pas){
   super(pas);
  }
  public TWebFileInfo(long pas){
   super(pas);
  }
  public static pas.webdrive.TWebFileInfo Class(){
   return(new pas.webdrive.TWebFileInfo(system.GetClassRef(30)));
  }
  public static system.TClass TClass(){
   return(system.GetTClass(30));
  }
 }
 public static class TWebDrive extends system.TObject {
  public native String getAppId();
  public native void setAppId(String value);
  public native String getAppName();
  public native void setAppName(String value);
  public native boolean getOverwrite();
  public native void setOverwrite(boolean value);
  public native classes.TNotifyEvent getOnStartConnectAsync();
  public native void setOnStartConnectAsync(classes.TNotifyEvent value);
  public native classes.TNotifyEvent getOnEndConnectAsync();
  public native void setOnEndConnectAsync(classes.TNotifyEvent value);
  public native oauth2.TOnOpenUrlEvent getOnOpenUrl();
  public native void setOnOpenUrl(oauth2.TOnOpenUrlEvent value);
  public native TOnProgressEvent getOnProgress();
  public native void setOnProgress(TOnProgressEvent value);
  public native TOnProvideAlternativeCredentials getOnProvideAlternativeCredentials();
  public native void setOnProvideAlternativeCredentials(TOnProvideAlternativeCredentials value);
  /**
   * Reads the name from the Java-side WebDrive implementation instead of calling native code.
   */
  public String Name() { return system.<webdrive_impl.WebDrive>obj(this).name(); }
  public native boolean getConnected();
  public native void setConnected(boolean boolValue);
  /**
   * Casts the implementation to OAuth2Drive, so a drive backed by any other WebDrive
   * implementation throws ClassCastException here before the cancel is reached.
   */
  public void CancelConnectAsync() { ((webdrive_impl.OAuth2Drive) system.<webdrive_impl.WebDrive>obj(this)).auth.cancel(); }
  public native int getResultCode();
  public native String Code();
  public native void Connect();
  public native void Disconnect();
  public native TWebFileInfo getFileInfo();
  public native boolean GetFileInfo(String Folder);
  /**
   * The GetFile and PutFile overloads differ only in parameter types and return types, so Java
   * chooses one by the static type of the second argument.
   */
  public native long GetFile(String Folder, String FileName);
  public native String GetFile(String Folder);
  public native boolean PutFile(String Folder, classes.TStream stream);
  public native boolean PutFile(String Folder, String FileName);
  public native boolean DeleteFile(String FileName);
  public native long GetFile(String remoteFile, classes.TStream data);
  public native boolean PutFile(String remoteFile, classes.TStrings data);
  public native int GetFile(String FileName, classes.TStrings data);
  public TWebDrive(system.PascalObject pas){
   super(pas);
  }
  public TWebDrive(long pas){
   super(pas);
  }
  public static pas.webdrive.TWebDrive Class(){
   return(new pas.webdrive.TWebDrive(system.GetClassRef(29)));
  }
  public static system.TClass TClass(){
   return(system.GetTClass(29));
  }
 }
}
