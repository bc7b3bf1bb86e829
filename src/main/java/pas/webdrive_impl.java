package pas;

/**
 * Core of unit webdrive: the cloud drives that databases are synchronized with.
 */
public class webdrive_impl
{
  public abstract static class WebDrive
  {
    static { system.registerClass(29, WebDrive.class); }

    public system.MethodPtr onStartConnectAsync, onEndConnectAsync, onOpenUrl, onProgress;

    public abstract String code();
    public abstract String name();
  }

  public abstract static class OAuth2Drive extends WebDrive
  {
    static { system.registerClass(31, OAuth2Drive.class); }
  }

  /** The drive of the cloud file store; its address is a setting that points at this machine. */
  public static class FileStoreDrive extends OAuth2Drive
  {
    public static final String CODE = "filestore";
    public static final String NAME = "File Store";

    public String code() { return CODE; }
    public String name() { return NAME; }
  }
}
