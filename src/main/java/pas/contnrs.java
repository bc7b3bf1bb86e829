/*
 * Wraps an object list. __TObjectList adds TObject-typed Add, Extract, IndexOf, Insert and Remove
 * beside the long-typed members it inherits from classes.__TList. TObjectList adds creation, class
 * lookup and typed item access. All members other than the constructors and the class lookups are
 * native.
 */
package pas;

public class contnrs
{
  public static class __TObjectList extends classes.__TList
  {
    protected __TObjectList(system.PascalObject pasobj) { super(pasobj); }
    protected __TObjectList(long pasobj) { super(pasobj); }
    
    public native int Add(system.TObject aObject);
    public native system.TObject Extract(system.TObject item);
    public native int FindInstanceOf(system.TClass AClass, boolean AExact, int AStartAt);
    /**
     * This IndexOf is native, whereas the inherited IndexOf(long) runs in Java over a
     * java.util.List view. The argument's static type decides which of the two runs.
     */
    public native int IndexOf(system.TObject aObject);
    public native void Insert(int index, system.TObject aObject);
    public native int Remove(system.TObject aObject);
    public native boolean getOwnsObjects();
    public native void setOwnsObjects(boolean avalue);
  }
  
  public static class TObjectList extends __TObjectList
  {
    public TObjectList(system.PascalObject pasobj) { super(pasobj); }
    public TObjectList(long pasobj) { super(pasobj); }
    public static TObjectList Class() { return new TObjectList(system.GetClassRef(28)); }
    public static system.TClass TClass() { return system.GetTClass(28); }
    
    public native static TObjectList Create();
    public native static TObjectList Create(boolean AOwnsObjects);
    public native system.TObject First();
    public native system.TObject Last();
    public native system.TObject getItems(int index);
    public native void setItems(int index, system.TObject avalue);
  }
  
  
}
