/*
 * Wraps TOAuth2 and the TOnOpenUrlEvent callback it accepts. TOAuth2 exposes its settings, tokens
 * and last error as getter/setter pairs, and almost all of them are native. Only setResultURI has
 * a Java body, which writes the resultURI field of the oauth2_impl.OAuth2 object behind the
 * handle.
 */
package pas;

public class oauth2
{
  public static class TOnOpenUrlEvent extends system.MethodPtr 
  {
    public TOnOpenUrlEvent()
    {
      // The descriptor matches Execute(system.TObject, String) returning boolean, and the default
      // constructor makes this instance's own Execute the target.
      mSignature = "(Lpas/system$TObject;Ljava/lang/String;)Z"; mObject = this; mName = "Execute";
    }
    
    /**
     * Wraps an existing handle and leaves mObject and mName unset.
     */
    protected TOnOpenUrlEvent(long pasobj, boolean b) {
      mSignature = "(Lpas/system$TObject;Ljava/lang/String;)Z";
      _pasobj = pasobj;
    }
    
    @Deprecated
    public TOnOpenUrlEvent(Object target, String name) { 
      mSignature = "(Lpas/system$TObject;Ljava/lang/String;)Z"; 
      mObject = target;
      mName = name;
    }
    
    /**
     * Subclasses override this to act on the url, because the base body only throws
     * NoSuchMethodException.
     */
    protected boolean Execute(system.TObject sender, String url) throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  public static class TOAuth2 extends system.TObject
  {
    public TOAuth2(system.PascalObject pasobj) { super(pasobj); }
    public TOAuth2(long pasobj) { super(pasobj); }
    public static TOAuth2 Class() { return new TOAuth2(system.GetClassRef(27)); }
    public static system.TClass TClass() { return system.GetTClass(27); }
    
    /**
     * Create and the other bodiless members are native, so they are implemented outside Java.
     */
    public native static TOAuth2 Create();
    public native void Done();
    public native boolean GetNewAccessToken();
    public native boolean StartAuthorization();
    public native String getAccessToken();
    public native String getAppName();
    public native String getAuthExtraParams();
    public native String getAuthUrl();
    public native String getClientId();
    public native String getClientSecret();
    public native String getCmdAuth();
    public native String getCmdToken();
    public native String getLastError();
    public native String getName();
    public native classes.TNotifyEvent getOnComplete();
    public native TOnOpenUrlEvent getOnOpenUrl();
    public native system.TObject getOwner();
    public native String getRedirectPort();
    public native String getRefreshToken();
    public native String getResultURI();
    public native String getScope();
    public native void setAccessToken(String avalue);
    public native void setAppName(String avalue);
    public native void setAuthExtraParams(String avalue);
    public native void setAuthUrl(String avalue);
    public native void setClientId(String avalue);
    public native void setClientSecret(String avalue);
    public native void setCmdAuth(String avalue);
    public native void setCmdToken(String avalue);
    public native void setLastError(String avalue);
    public native void setName(String avalue);
    public native void setOnComplete(classes.TNotifyEvent avalue);
    public native void setOnOpenUrl(TOnOpenUrlEvent avalue);
    public native void setOwner(system.TObject avalue);
    public native void setRedirectPort(String avalue);
    public native void setRefreshToken(String avalue);
    /**
     * This is the only accessor here with a Java body: it assigns the string, null included, to
     * the implementation's resultURI field. Its getter above is native.
     */
    public void setResultURI(String avalue) { system.<oauth2_impl.OAuth2>obj(this).resultURI = avalue; }
    public native void setScope(String avalue);
  }
  
  
}
