/*
 * Wraps stream, list and string-list objects, along with the enums, set type and notify callback
 * they use. Each class holds a handle and most members are native. A few __TList and TStrings
 * members instead unwrap the handle with system.obj and work on a Java object. For __TList that
 * object is a java.util.List, and for TStrings it is a classes_impl.StringList. TStringList.Create
 * builds that StringList, which the Java-bodied TStrings members then cast to. The enum classes
 * keep an int Value and compare by it.
 */
package pas;

public class classes
{
  /**
   * Values 0 to 2 name the base that a Seek offset counts from, and each factory returns a new
   * instance.
   */
  public static class TSeekOrigin extends system.Enum
  {
    public static final int soBeginning = 0;
    public static final int soCurrent = 1;
    public static final int soEnd = 2;
    public static TSeekOrigin soBeginning() { return new TSeekOrigin(soBeginning); }
    public static TSeekOrigin soCurrent() { return new TSeekOrigin(soCurrent); }
    public static TSeekOrigin soEnd() { return new TSeekOrigin(soEnd); }
    public TSeekOrigin(int value) {Value = value;}
    /**
     * The && binds tighter than the ||, so this reads as (same type and same Value) or
     * super.equals. For example, new TSeekOrigin(1).equals(soCurrent()) is true although the two
     * are distinct objects.
     */
    public boolean equals(Object other) { return other instanceof TSeekOrigin && Value == ((TSeekOrigin)other).Value || super.equals(other); }
  }
  
  public static class TStream extends system.TObject
  {
    public TStream(system.PascalObject pasobj) { super(pasobj); }
    public TStream(long pasobj) { super(pasobj); }
    public static TStream Class() { return new TStream(system.GetClassRef(1)); }
    public static system.TClass TClass() { return system.GetTClass(1); }
    
    public native static TStream Create();
    public native long CopyFrom(TStream source, long count);
    /**
     * The int overload takes the origin as a raw int such as soEnd = 2, while the long overload
     * below takes a TSeekOrigin object.
     */
    public native int Seek(int offset, int origin);
    public native long Seek(long offset, TSeekOrigin origin);
    public native long getPosition();
    public native long getSize();
    public native void setPosition(long avalue);
    public native void setSize(long avalue);
  }
  
  /**
   * Both constructors are protected, so only subclasses create this type, and list items pass
   * through it as long values.
   */
  public static class __TList extends system.TObject
  {
    protected __TList(system.PascalObject pasobj) { super(pasobj); }
    protected __TList(long pasobj) { super(pasobj); }
    
    public native int Add(long value);
    /**
     * The op argument picks one of the TListAssignOp modes, from laCopy = 0 to laDestUnique = 5.
     */
    public native void Assign(TList listA, TListAssignOp op, TList listB);
    public native void Clear();
    public native void Delete(int index);
    public native void Exchange(int index1, int index2);
    public native TList Expand();
    public native long Extract(long item);
    /**
     * Casts the wrapped object to a java.util.List, maps the long item to its Java object with
     * system.obj, and returns List.indexOf. That call compares by equals and gives -1 when the
     * item is absent. If the wrapped object is not a List, the cast throws ClassCastException.
     */
    public int IndexOf(long item) { return ((java.util.List<Object>) system.obj(this)).indexOf(system.obj(item)); }
    public native void Insert(int index, long value);
    public native void Move(int curIndex, int newIndex);
    public native void Pack();
    public native int Remove(long value);
    public native int getCapacity();
    /**
     * Counts through the same List view as IndexOf, so the result is the Java list's size.
     */
    public int getCount() { return ((java.util.List<Object>) system.obj(this)).size(); }
    public native void setCapacity(int newcapacity);
    public native void setCount(int newcount);
  }
  
  public static class TList extends __TList
  {
    public TList(system.PascalObject pasobj) { super(pasobj); }
    public TList(long pasobj) { super(pasobj); }
    public static TList Class() { return new TList(system.GetClassRef(2)); }
    public static system.TClass TClass() { return system.GetTClass(2); }
    
    public native static TList Create();
    public native long First();
    public native long Last();
    public native long getItems(int index);
    public native void setItems(int index, long avalue);
  }
  
  /**
   * Each of the six ordinals has a factory that returns a new instance, and equals compares by
   * Value as in TSeekOrigin.
   */
  public static class TListAssignOp extends system.Enum
  {
    public static final int laCopy = 0;
    public static final int laAnd = 1;
    public static final int laOr = 2;
    public static final int laXor = 3;
    public static final int laSrcUnique = 4;
    public static final int laDestUnique = 5;
    public static TListAssignOp laCopy() { return new TListAssignOp(laCopy); }
    public static TListAssignOp laAnd() { return new TListAssignOp(laAnd); }
    public static TListAssignOp laOr() { return new TListAssignOp(laOr); }
    public static TListAssignOp laXor() { return new TListAssignOp(laXor); }
    public static TListAssignOp laSrcUnique() { return new TListAssignOp(laSrcUnique); }
    public static TListAssignOp laDestUnique() { return new TListAssignOp(laDestUnique); }
    public TListAssignOp(int value) {Value = value;}
    public boolean equals(Object other) { return other instanceof TListAssignOp && Value == ((TListAssignOp)other).Value || super.equals(other); }
  }
  
  public static class TNotifyEvent extends system.MethodPtr 
  {
    /**
     * The descriptor (Lpas/system$TObject;)V matches Execute(system.TObject) returning void. The
     * no-argument constructor aims the callback at this instance's own Execute.
     */
    public TNotifyEvent()
    {
      mSignature = "(Lpas/system$TObject;)V"; mObject = this; mName = "Execute";
    }
    
    /**
     * Wraps an existing handle, and unlike the public constructors it leaves mObject and mName
     * unset.
     */
    protected TNotifyEvent(long pasobj, boolean b) {
      mSignature = "(Lpas/system$TObject;)V";
      _pasobj = pasobj;
    }
    
    /**
     * The target and method name are stored as given, with no check here that the target has such
     * a method.
     */
    @Deprecated
    public TNotifyEvent(Object target, String name) { 
      mSignature = "(Lpas/system$TObject;)V"; 
      mObject = target;
      mName = name;
    }
    
    /**
     * Subclasses override this, because the base body only throws NoSuchMethodException.
     */
    protected void Execute(system.TObject sender) throws NoSuchMethodException { throw new NoSuchMethodException(); }
  }
  
  public static class TPersistent extends system.TObject
  {
    public TPersistent(system.PascalObject pasobj) { super(pasobj); }
    public TPersistent(long pasobj) { super(pasobj); }
    public static TPersistent Class() { return new TPersistent(system.GetClassRef(3)); }
    public static system.TClass TClass() { return system.GetTClass(3); }
    
    public native static TPersistent Create();
    public native void Assign(TPersistent source);
    public native String GetNamePath();
  }
  
  /**
   * The members with Java bodies delegate to a classes_impl.StringList obtained from the handle,
   * and all the others are native.
   */
  public static class TStrings extends TPersistent
  {
    public TStrings(system.PascalObject pasobj) { super(pasobj); }
    public TStrings(long pasobj) { super(pasobj); }
    public static TStrings Class() { return new TStrings(system.GetClassRef(4)); }
    public static system.TClass TClass() { return system.GetTClass(4); }
    
    public int Add(String s) { return system.<classes_impl.StringList>obj(this).Add(s); }
    public native void AddCommaText(String s);
    public native void AddDelimitedText(String s);
    public native void AddDelimitedText(String s, char delimiter, boolean isQuoted);
    public native int AddObject(String s, system.TObject $Object);
    public native void AddStrings(TStrings source);
    public native void Append(String s);
    public native void BeginUpdate();
    public void Clear() { system.<classes_impl.StringList>obj(this).Clear(); }
    public native void Delete(int index);
    public native void EndUpdate();
    public native void Exchange(int index1, int index2);
    public native long GetText();
    public int IndexOf(String s) { return system.<classes_impl.StringList>obj(this).IndexOf(s); }
    public native int IndexOfName(String s);
    public native int IndexOfObject(system.TObject $Object);
    public void Insert(int index, String s) { system.<classes_impl.StringList>obj(this).Insert(index, s); }
    public native void InsertObject(int index, String s, system.TObject $Object);
    public native void LoadFromFile(String fileName);
    public native void LoadFromStream(TStream stream);
    public native void Move(int curIndex, int newIndex);
    public native void SaveToFile(String fileName);
    public native void SaveToFile(String fileName, boolean $WriteBOM);
    public native void SaveToStream(TStream stream);
    public native void SaveToStream(TStream stream, boolean $WriteBOM);
    /**
     * SetText takes a long and is native. The setText below takes a String and runs in Java on the
     * StringList, and because Java names are case-sensitive both can exist.
     */
    public native void SetText(long text);
    public native int getCapacity();
    public native String getCommaText();
    public int getCount() { return system.<classes_impl.StringList>obj(this).getCount(); }
    public native String getDelimitedText();
    public native char getDelimiter();
    public native char getNameValueSeparator();
    public native String getNames(int index);
    /**
     * The objects list holds longs. A zero maps to null, and any other value gets a fresh
     * system.TObject wrapper. Repeated calls for one index therefore return distinct wrappers,
     * which == will not match.
     */
    public system.TObject getObjects(int index) { long obj = system.<classes_impl.StringList>obj(this).objects.get(index); return obj == 0 ? null : new system.TObject(obj); }
    public native TStringsOptions getOptions();
    public native char getQuoteChar();
    /**
     * Reads the StringList's strings list directly, so an index out of range is handled by that
     * list's get.
     */
    public String getStrings(int index) { return system.<classes_impl.StringList>obj(this).strings.get(index); }
    public native boolean getUseLocale();
    /**
     * This runs in Java through StringList.getValueFromIndex, while the matching setValueFromIndex
     * and getValues are native.
     */
    public String getValueFromIndex(int index) { return system.<classes_impl.StringList>obj(this).getValueFromIndex(index); }
    public native String getValues(String name);
    public native void setCapacity(int NewCapacity);
    public native void setCommaText(String avalue);
    public native void setDelimitedText(String avalue);
    public native void setDelimiter(char avalue);
    public native void setNameValueSeparator(char avalue);
    public native void setObjects(int index, system.TObject avalue);
    public native void setOptions(TStringsOptions avalue);
    public native void setQuoteChar(char avalue);
    public native void setStrings(int index, String avalue);
    public void setText(String text) { system.<classes_impl.StringList>obj(this).setText(text); }
    public native void setUseLocale(boolean avalue);
    public native void setValueFromIndex(int index, String avalue);
    public native void setValues(String name, String avalue);
  }
  
  /**
   * Ordinals run from 0 to 4, the range that TStringsOptions below is sized for.
   */
  public static class TStringsOption extends system.Enum
  {
    public static final int soStrictDelimiter = 0;
    public static final int soWriteBOM = 1;
    public static final int soTrailingLineBreak = 2;
    public static final int soUseLocale = 3;
    public static final int soPreserveBOM = 4;
    public static TStringsOption soStrictDelimiter() { return new TStringsOption(soStrictDelimiter); }
    public static TStringsOption soWriteBOM() { return new TStringsOption(soWriteBOM); }
    public static TStringsOption soTrailingLineBreak() { return new TStringsOption(soTrailingLineBreak); }
    public static TStringsOption soUseLocale() { return new TStringsOption(soUseLocale); }
    public static TStringsOption soPreserveBOM() { return new TStringsOption(soPreserveBOM); }
    public TStringsOption(int value) {Value = value;}
    public boolean equals(Object other) { return other instanceof TStringsOption && Value == ((TStringsOption)other).Value || super.equals(other); }
  }
  
  /**
   * The two type arguments are the set type itself and its element type.
   */
  public static class TStringsOptions extends system.Set<TStringsOptions, TStringsOption>
  {
    public TStringsOptions() { super();}
    public TStringsOptions(TStringsOption... values) { super(values);}
    public TStringsOptions(TStringsOptions... others) { super(others);}
    /**
     * Builds a new set from left, removes right's members from it and returns the result. For
     * example, {soWriteBOM, soUseLocale} minus {soUseLocale} gives {soWriteBOM}. Intersect works
     * the same way but keeps only the members found in both.
     */
    public static TStringsOptions Exclude(TStringsOptions left, TStringsOptions right) { TStringsOptions temp = new TStringsOptions(left); temp.Exclude(right); return temp; }
    public static TStringsOptions Intersect(TStringsOptions left, TStringsOptions right) { TStringsOptions temp = new TStringsOptions(left); temp.Intersect(right); return temp; }
    /**
     * Base() returns 0, the lowest ordinal (soStrictDelimiter), and ElMax() returns 4, the highest
     * (soPreserveBOM). An option added past 4 would need ElMax raised.
     */
    protected int Base() { return 0; }
    protected byte Size() { return 4; }
    protected int ElMax() { return 4; }
  }
  
  public static class TStringList extends TStrings
  {
    public TStringList(system.PascalObject pasobj) { super(pasobj); }
    public TStringList(long pasobj) { super(pasobj); }
    public static TStringList Class() { return new TStringList(system.GetClassRef(5)); }
    public static system.TClass TClass() { return system.GetTClass(5); }
    
    /**
     * Wraps a fresh classes_impl.StringList, the same type the Java-bodied TStrings members cast
     * to. That lets Add, IndexOf, getStrings and the rest work on lists made here.
     */
    public static TStringList Create() { return system.wrap(new classes_impl.StringList(), TStringList::new); }
    /**
     * Unlike an int, the index array can be written by the callee and read back by the caller
     * afterwards.
     */
    public native boolean Find(String s, int[] index);
    public native void Sort();
    public native boolean getCaseSensitive();
    public native types.TDuplicates getDuplicates();
    public native TNotifyEvent getOnChange();
    public native TNotifyEvent getOnChanging();
    public native boolean getSorted();
    public native void setCaseSensitive(boolean aCaseSensitive);
    public native void setDuplicates(types.TDuplicates aDuplicates);
    public native void setOnChange(TNotifyEvent aOnChange);
    public native void setOnChanging(TNotifyEvent aOnChanging);
    public native void setSorted(boolean aSorted);
  }
  
  
}
