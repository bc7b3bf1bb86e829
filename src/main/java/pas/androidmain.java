/*
 * Wraps an application object and two callback types for Java callers. TAndroidApp.Create pairs a
 * new androidmain_impl.AndroidApp with a TAndroidApp wrapper. Members with Java bodies later fetch
 * that same implementation through system.obj(this), while the native members run outside Java.
 * Each callback class stores a JVM method descriptor, a target object and a method name.
 */
package pas;

public class androidmain
{
  public static class TAndroidApp extends pwdmgrapp.TPwdMgrApp
  {
    public TAndroidApp(system.PascalObject pasobj) { super(pasobj); }
    public TAndroidApp(long pasobj) { super(pasobj); }
    /**
     * Class() and TClass() look up the same id, 58, so the two must be changed together.
     */
    public static TAndroidApp Class() { return new TAndroidApp(system.GetClassRef(58)); }
    public static system.TClass TClass() { return system.GetTClass(58); }
    
    public static TAndroidApp Create() { return system.wrap(new androidmain_impl.AndroidApp(), TAndroidApp::new); }
    public void GetIconBitmap(Object sender, pwdbase.TImageInfo img) { system.<androidmain_impl.AndroidApp>obj(this).getIconBitmap(sender, img); }
    /**
     * The locale name is stored on the implementation exactly as given, with no check here.
     */
    public void SetLanguage(String localeName) { system.<androidmain_impl.AndroidApp>obj(this).language = localeName; }
    public native TCreateGuidEvent getOnCreateGUID();
    public native TGetCertsEvent getOnGetRootCertsEvent();
    /**
     * Each setter assigns a field on the AndroidApp implementation, while the matching getters
     * above are native and have no Java body.
     */
    public void setOnCreateGUID(TCreateGuidEvent event) { system.<androidmain_impl.AndroidApp>obj(this).onCreateGUID = event; }
    public void setOnGetRootCertsEvent(TGetCertsEvent event) { system.<androidmain_impl.AndroidApp>obj(this).onGetRootCerts = event; }
  }
  
  public static class TGetCertsEvent extends system.MethodPtr 
  {
    public TGetCertsEvent()
    {
      // The no-argument form makes this instance's own Execute the target, and the descriptor, one
      // String in and a String out, matches Execute(String).
      mSignature = "(Ljava/lang/String;)Ljava/lang/String;"; mObject = this; mName = "Execute";
    }
    
    protected TGetCertsEvent(long pasobj, boolean b) {
      mSignature = "(Ljava/lang/String;)Ljava/lang/String;";
      _pasobj = pasobj;
    }
    
    @Deprecated
    public TGetCertsEvent(Object target, String name) { 
      mSignature = "(Ljava/lang/String;)Ljava/lang/String;"; 
      mObject = target;
      mName = name;
    }
    
    /**
     * Subclasses must override this, because the base body only throws NoSuchMethodException.
     */
    protected String Execute(String param1) throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  public static class TCreateGuidEvent extends system.MethodPtr 
  {
    public TCreateGuidEvent()
    {
      mSignature = "()Ljava/lang/String;"; mObject = this; mName = "Execute";
    }
    
    protected TCreateGuidEvent(long pasobj, boolean b) {
      mSignature = "()Ljava/lang/String;";
      _pasobj = pasobj;
    }
    
    @Deprecated
    public TCreateGuidEvent(Object target, String name) { 
      mSignature = "()Ljava/lang/String;"; 
      mObject = target;
      mName = name;
    }
    
    protected String Execute() throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  
}
