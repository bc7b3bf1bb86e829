package pas;

import pas.pwdbase_impl.Base;

/**
 * Core of unit pwdbasewebsync: synchronizing databases with their cloud copies.
 */
public class pwdbasewebsync_impl
{
  /** An error whose message the core shows to the user. */
  public static class SyncException extends RuntimeException
  {
    public SyncException(String msg) { super(msg); }
  }

  public static class WebSync
  {
    final pwdmgrapp_impl.App app;
    public system.MethodPtr onEndConnectAsync, onInitDrive, onIsNetworkAvailable, onOpenUrl, onProgress,
        onStartConnectAsync, onSyncBegin, onSyncComplete, onSyncEnd;
    public int status = pwdbasewebsync.TWebSyncStatus.wsNew;
    public String statusMsg = "";
    public Base curDb;
    public webdrive_impl.WebDrive curDrive;

    WebSync(pwdmgrapp_impl.App app) { this.app = app; }

    public boolean isNetworkAvailable() {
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
  }
}
