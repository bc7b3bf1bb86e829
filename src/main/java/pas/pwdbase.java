/*
 * Wraps a native object model in Java: TPwdBase is itself a TPwdFolder, folders and passwords
 * derive from TPwdItem and sit in TPwdItemsList, and fields, users, permissions, attachments,
 * icons, undo entries and change records have their own types. Most members are JNI native
 * methods. A subset of accessors work on Java-side state reached through pwdbase_impl helpers such
 * as folder, record, field, item and base. Value types take three shapes: system.Enum subclasses
 * compared by Value, system.Record subclasses owning a handle freed by __Release, and
 * system.MethodPtr subclasses whose overridden Execute serves as a callback.
 */
package pas;

public class pwdbase
{
public static native boolean getFolderLocalSort();
/**
 * Stores the flag in the static pwdbase_impl.folderLocalSort field in Java, without any native
 * call.
 */
public static void setFolderLocalSort(boolean value) { pwdbase_impl.folderLocalSort = value; }

/**
 * Button-set codes 0 to 5 fit in the low three bits, so they do not overlap the icon and
 * default-button values below and can be combined with them by bitwise OR.
 */
static final public byte MB_OK = 0;
static final public byte MB_OKCANCEL = 1;
static final public byte MB_ABORTRETRYIGNORE = 2;
static final public byte MB_YESNOCANCEL = 3;
static final public byte MB_YESNO = 4;
static final public byte MB_RETRYCANCEL = 5;
/**
 * Icon codes are multiples of 16 (16, 32, 48, 64) and occupy bits 4 to 6, clear of the button-set
 * codes.
 */
static final public byte MB_ICONERROR = 16;
static final public byte MB_ICONQUESTION = 32;
static final public byte MB_ICONWARNING = 48;
static final public byte MB_ICONINFORMATION = 64;
/**
 * Default-button codes step by 256 and occupy bits 8 and 9. MB_DEFBUTTON1 is 0, so leaving out a
 * default-button flag gives the same value. Example: MB_YESNO | MB_ICONQUESTION | MB_DEFBUTTON2 =
 * 4 + 32 + 256 = 292.
 */
static final public byte MB_DEFBUTTON1 = 0;
/**
 * Declared short because 256 and above lie outside the byte range of -128 to 127. MB_DEFBUTTON3
 * and MB_DEFBUTTON4 are short for the same reason.
 */
static final public short MB_DEFBUTTON2 = 256;
static final public short MB_DEFBUTTON3 = 512;
static final public short MB_DEFBUTTON4 = 768;
/**
 * Result codes 1 to 9 are consecutive, and IDUSER at 16 stands apart from them.
 */
static final public byte IDOK = 1;
static final public byte IDCANCEL = 2;
static final public byte IDABORT = 3;
static final public byte IDRETRY = 4;
static final public byte IDIGNORE = 5;
static final public byte IDYES = 6;
static final public byte IDNO = 7;
static final public byte IDCLOSE = 8;
static final public byte IDHELP = 9;
static final public byte IDUSER = 16;
/**
 * Both are byte values, so they widen without loss when compared with the short returned by
 * getItemType or passed as the short itemType of TPwdItemsList.AddItem.
 */
static final public byte piFolder = 1;
static final public byte piPassword = 2;
/**
 * Subtype codes 1 to 4 fit in a byte. The codes from 240 upward are declared short because 240
 * exceeds 127, the largest byte value, and TPwdFieldsList.BySubType takes a short for the same
 * reason.
 */
static final public byte fstPassword = 1;
static final public byte fstMultiline = 2;
static final public byte fstURL = 3;
static final public byte fstDictionary = 4;
static final public short fstCreated = 240;
static final public short fstModified = 241;
static final public short fstExpire = 242;
static final public short fstModifiedBy = 243;
/**
 * Data-type codes 1 to 6 are bytes. They widen to the short that getFieldType returns and that
 * AddField takes as fieldType.
 */
static final public byte ftString = 1;
static final public byte ftDateTime = 2;
static final public byte ftInteger = 3;
static final public byte ftFloat = 4;
static final public byte ftGUID = 5;
static final public byte ftBoolean = 6;
/**
 * Fixed six-asterisk text. Compare it with equals, because a String built at run time with the
 * same characters is a different object.
 */
static final public String strEmptyPass = "******";

/**
 * Enumeration wrapper holding an int Value, with four codes 0 to 3, used by
 * TPwdBase.getIsSyncMaster and setIsSyncMaster. Each factory returns a fresh instance, so
 * instances must be compared with equals.
 */
static public class TSyncMasterMode extends system.Enum
{
static final public int smUnknown = 0;
static final public int smNone = 1;
static final public int smMaster = 2;
static final public int smForceMaster = 3;
/**
 * Builds a new object on every call. smMaster() == smMaster() is false, while
 * smMaster().equals(smMaster()) is true because both carry Value 2.
 */
static public TSyncMasterMode smUnknown()
{ return new TSyncMasterMode(smUnknown); }
static public TSyncMasterMode smNone()
{ return new TSyncMasterMode(smNone); }
static public TSyncMasterMode smMaster()
{ return new TSyncMasterMode(smMaster); }
static public TSyncMasterMode smForceMaster()
{ return new TSyncMasterMode(smForceMaster); }
/**
 * Accepts any int, so values outside 0 to 3 are stored as given.
 */
public TSyncMasterMode(int v)
{ Value = v; }
/**
 * Because && binds tighter than ||, this is true when obj is a TSyncMasterMode with the same
 * Value, and otherwise falls back to the inherited equals. Example: comparing Value 2 with Value 3
 * fails the first part and returns whatever super.equals gives.
 */
public boolean equals(Object obj)
{ return (obj instanceof TSyncMasterMode) && (Value == ((TSyncMasterMode)obj).Value) || super.equals(obj); }
}

/**
 * Three stages 0 to 2, passed as the third argument of TOnProgressEvent.Execute. It follows the
 * same fresh-instance and Value-equality pattern as TSyncMasterMode.
 */
static public class TProgressState extends system.Enum
{
static final public int psStart = 0;
static final public int psProgress = 1;
static final public int psEnd = 2;
static public TProgressState psStart()
{ return new TProgressState(psStart); }
static public TProgressState psProgress()
{ return new TProgressState(psProgress); }
static public TProgressState psEnd()
{ return new TProgressState(psEnd); }
public TProgressState(int v)
{ Value = v; }
/**
 * An instance of a different enum class with the same number, such as TPwdItemState with Value 1,
 * fails the instanceof test and is left to super.equals.
 */
public boolean equals(Object obj)
{ return (obj instanceof TProgressState) && (Value == ((TProgressState)obj).Value) || super.equals(obj); }
}

/**
 * Record wrapper around a native handle carrying an id, image data, width and height. Width and
 * height are read through the inherited get accessor, while every setter here is native.
 */
static public class TImageInfo extends system.Record
{
/**
 * Attaches to an existing handle, forwarding aHandle and addRef to __Init unchanged.
 */
protected TImageInfo(long aHandle, boolean addRef)
{ __Init(aHandle, addRef); }
/**
 * Starts from handle 0, with addRef true, passed to __Init.
 */
public TImageInfo()
{ __Init(0, true); }
/**
 * Destroys the native record, then zeroes _pasobj so the wrapper no longer holds the freed handle.
 * A second call passes 0 to __Destroy.
 */
public void __Release()
{ __Destroy(_pasobj); _pasobj = 0; }
/**
 * Passes the per-record constant 2 to the inherited __Size. TPwdSearchParams uses 1 and TFileTime
 * uses 0.
 */
public int __Size()
{ return __Size(2); }
public TImageInfo(system.PascalObject po)
{ super(po); }
public TImageInfo(long classHandle)
{ super(classHandle); }
native private void __Destroy(long handle);
public native String getId();
public native void setId(String value);
public native long getImageData();
public native void setImageData(long value);
/**
 * Reads the "Width" entry through the inherited get with 0 as the second argument, matching the
 * int return. getHeight does the same for "Height".
 */
public int getWidth() { return get("Width", 0); }
public native void setWidth(int value);
public int getHeight() { return get("Height", 0); }
public native void setHeight(int value);
}

static public class TCreateFieldsOption extends system.Enum
{
static final public int cfoNoAction = 0;
static final public int cfoDefaultFields = 1;
static final public int cfoParentFields = 2;
static public TCreateFieldsOption cfoNoAction()
{ return new TCreateFieldsOption(cfoNoAction); }
static public TCreateFieldsOption cfoDefaultFields()
{ return new TCreateFieldsOption(cfoDefaultFields); }
static public TCreateFieldsOption cfoParentFields()
{ return new TCreateFieldsOption(cfoParentFields); }
public TCreateFieldsOption(int v)
{ Value = v; }
public boolean equals(Object obj)
{ return (obj instanceof TCreateFieldsOption) && (Value == ((TCreateFieldsOption)obj).Value) || super.equals(obj); }
}

/**
 * Options record passed to TPwdFolder.Search. Text, ignore-case and recursive have Java setters
 * that go through the inherited set, while the exact-match and skip-aux-fields setters are native.
 */
static public class TPwdSearchParams extends system.Record
{
protected TPwdSearchParams(long aHandle, boolean addRef)
{ __Init(aHandle, addRef); }
public TPwdSearchParams()
{ __Init(0, true); }
public void __Release()
{ __Destroy(_pasobj); _pasobj = 0; }
public int __Size()
{ return __Size(1); }
public TPwdSearchParams(system.PascalObject po)
{ super(po); }
public TPwdSearchParams(long classHandle)
{ super(classHandle); }
native private void __Destroy(long handle);
public String getText() { return get("Text", ""); }
public void setText(String value) { set("Text", value); }
/**
 * The boolean flags are read through get with false as the second argument, matching the boolean
 * return type.
 */
public boolean getExactMatch() { return get("ExactMatch", false); }
public native void setExactMatch(boolean value);
public boolean getIgnoreCase() { return get("IgnoreCase", false); }
public void setIgnoreCase(boolean value) { set("IgnoreCase", value); }
public boolean getRecursive() { return get("Recursive", false); }
public void setRecursive(boolean value) { set("Recursive", value); }
public boolean getSkipAuxFields() { return get("SkipAuxFields", false); }
public native void setSkipAuxFields(boolean value);
}

/**
 * Four item states 0 to 3, reported by TPwdItem.getItemState, with the same fresh-instance and
 * Value-equality rules as the other enum wrappers.
 */
static public class TPwdItemState extends system.Enum
{
static final public int pisAppend = 0;
static final public int pisEdit = 1;
static final public int pisBrowse = 2;
static final public int pisCancel = 3;
static public TPwdItemState pisAppend()
{ return new TPwdItemState(pisAppend); }
static public TPwdItemState pisEdit()
{ return new TPwdItemState(pisEdit); }
static public TPwdItemState pisBrowse()
{ return new TPwdItemState(pisBrowse); }
static public TPwdItemState pisCancel()
{ return new TPwdItemState(pisCancel); }
public TPwdItemState(int v)
{ Value = v; }
public boolean equals(Object obj)
{ return (obj instanceof TPwdItemState) && (Value == ((TPwdItemState)obj).Value) || super.equals(obj); }
}

/**
 * Record holding a time as two long parts, low and high, each read and written natively. It is
 * what TPwdFileAttach.getCreationTime and getModificationTime return.
 */
static public class TFileTime extends system.Record
{
protected TFileTime(long aHandle, boolean addRef)
{ __Init(aHandle, addRef); }
public TFileTime()
{ __Init(0, true); }
public void __Release()
{ __Destroy(_pasobj); _pasobj = 0; }
/**
 * Uses __Size index 0, the lowest of the three record wrappers in this class.
 */
public int __Size()
{ return __Size(0); }
public TFileTime(system.PascalObject po)
{ super(po); }
public TFileTime(long classHandle)
{ super(classHandle); }
native private void __Destroy(long handle);
public native long getdwLowDateTime();
public native void setdwLowDateTime(long value);
public native long getdwHighDateTime();
public native void setdwHighDateTime(long value);
}

/**
 * Four codes 0 to 3, read and written through TPwdBase.getReadOnlyReason and setReadOnlyReason.
 * rrUnknown is the 0 code.
 */
static public class TReadOnlyReason extends system.Enum
{
static final public int rrUnknown = 0;
static final public int rrFilePermissions = 1;
static final public int rrUserPermissions = 2;
static final public int rrTrialExpired = 3;
static public TReadOnlyReason rrUnknown()
{ return new TReadOnlyReason(rrUnknown); }
static public TReadOnlyReason rrFilePermissions()
{ return new TReadOnlyReason(rrFilePermissions); }
static public TReadOnlyReason rrUserPermissions()
{ return new TReadOnlyReason(rrUserPermissions); }
static public TReadOnlyReason rrTrialExpired()
{ return new TReadOnlyReason(rrTrialExpired); }
public TReadOnlyReason(int v)
{ Value = v; }
public boolean equals(Object obj)
{ return (obj instanceof TReadOnlyReason) && (Value == ((TReadOnlyReason)obj).Value) || super.equals(obj); }
}

/**
 * Three actions 0 to 2. TPwdUndoList.AddItem and TPwdBaseChangeRec.setAction take this type, and
 * getAction returns it.
 */
static public class TPwdBaseChangeAction extends system.Enum
{
static final public int caInsert = 0;
static final public int caModify = 1;
static final public int caDelete = 2;
static public TPwdBaseChangeAction caInsert()
{ return new TPwdBaseChangeAction(caInsert); }
static public TPwdBaseChangeAction caModify()
{ return new TPwdBaseChangeAction(caModify); }
static public TPwdBaseChangeAction caDelete()
{ return new TPwdBaseChangeAction(caDelete); }
public TPwdBaseChangeAction(int v)
{ Value = v; }
public boolean equals(Object obj)
{ return (obj instanceof TPwdBaseChangeAction) && (Value == ((TPwdBaseChangeAction)obj).Value) || super.equals(obj); }
}

/**
 * Callback wrapper. Subclass it and override Execute, and the no-argument constructor binds the
 * wrapper to this object's Execute. TPwdBase.setOnProgress accepts it.
 */
static public class TOnProgressEvent extends system.MethodPtr
{
/**
 * The default body throws NoSuchMethodException, so a wrapper built with the no-argument
 * constructor but without an override fails whenever this Execute is reached.
 */
protected void Execute(int curr, String strCurr, TProgressState state) throws NoSuchMethodException
{ throw new NoSuchMethodException(); }
/**
 * mSignature is the JVM descriptor of Execute: int, String and TProgressState, returning void,
 * with $ separating the nested class name. It must stay identical in all three constructors and in
 * step with Execute's parameters.
 */
public TOnProgressEvent()
{ mSignature = "(ILjava/lang/String;Lpas/pwdbase$TProgressState;)V"; mObject = this; mName = "Execute"; }
/**
 * Wraps an existing native pointer by storing ref in _pasobj. No target object or method name is
 * set on this path.
 */
protected TOnProgressEvent(long ref, boolean needAddRef)
{ mSignature = "(ILjava/lang/String;Lpas/pwdbase$TProgressState;)V"; _pasobj = ref; }
/**
 * Stores obj and method as the target in place of this and Execute. The descriptor stays the same,
 * so it describes the named method too.
 */
@Deprecated
public TOnProgressEvent(Object obj, String method)
{ mSignature = "(ILjava/lang/String;Lpas/pwdbase$TProgressState;)V"; mObject = obj; mName = method; }
}

/**
 * Filter callback that takes a TPwdItem and returns boolean, hence the Z at the end of its
 * descriptor. TPwdBase.SetFilter and setOnFilterItem take it.
 */
static public class TOnFilterItem extends system.MethodPtr
{
/**
 * Throws unless overridden, the same as TOnProgressEvent.Execute.
 */
protected boolean Execute(TPwdItem item) throws NoSuchMethodException
{ throw new NoSuchMethodException(); }
public TOnFilterItem()
{ mSignature = "(Lpas/pwdbase$TPwdItem;)Z"; mObject = this; mName = "Execute"; }
protected TOnFilterItem(long ref, boolean needAddRef)
{ mSignature = "(Lpas/pwdbase$TPwdItem;)Z"; _pasobj = ref; }
@Deprecated
public TOnFilterItem(Object obj, String method)
{ mSignature = "(Lpas/pwdbase$TPwdItem;)Z"; mObject = obj; mName = method; }
}

/**
 * Indexed icon list whose backing object is a java.util.List reached through system.obj. Count and
 * GetImage read that list in Java, while adding, deleting, lookup by id and stream load and save
 * are native.
 */
static public class TIconList extends system.TObject
{
public TIconList(system.PascalObject po)
{ super(po); }
public TIconList(long classHandle)
{ super(classHandle); }
/**
 * Casts system.obj(this) to List and returns its size. A ClassCastException follows if the backing
 * object is not a List.
 */
public int getCount() { return ((java.util.List<?>) system.obj(this)).size(); }
public native String getIconIds(int index);
public native void setIconIds(int index, String value);
public native int AddImage(long hIcon, int pngStart, int pngLen, long hBitmap);
public native int AddFrom(TIconList sourceList, int sourceIndex);
public native void Clear();
public native void Delete(int index);
public native void Assign(TIconList source);
/**
 * Fetches the element at index from the backing List, takes its handle through system.handle and
 * wraps it in a new TImageInfo. An index outside 0 to getCount()-1 raises
 * IndexOutOfBoundsException from List.get.
 */
public TImageInfo GetImage(int index) { return new TImageInfo(system.handle(((java.util.List<?>) system.obj(this)).get(index))); }
public native int FindById(String imageId);
public native void SaveToStream(classes.TStream stream);
public native void LoadFromStream(classes.TStream stream);
public static native TIconList Create();
/**
 * Class index 26 is the same number TClass uses below. Each object class in this file pairs its
 * Class and TClass on one index, and the two must stay equal.
 */
public static TIconList Class()
{ return new TIconList(system.GetClassRef(26)); }
public static system.TClass TClass()
{ return system.GetTClass(26);  }
}

/**
 * File list reached through TPwdBase.getFilesArchive. On top of TPwdFilesList it adds its own
 * modified flag, Invalidate, and stream load and save.
 */
static public class TPwdFilesArchive extends TPwdFilesList
{
public TPwdFilesArchive(system.PascalObject po)
{ super(po); }
public TPwdFilesArchive(long classHandle)
{ super(classHandle); }
public native boolean getModified();
public native void setModified(boolean value);
public native void Invalidate();
public native void LoadFromStream(classes.TStream stream);
public native void SaveToStream(classes.TStream stream);
public static native TPwdFilesArchive Create(TPwdBase parent);
public static TPwdFilesArchive Class()
{ return new TPwdFilesArchive(system.GetClassRef(25)); }
public static system.TClass TClass()
{ return system.GetTClass(25);  }
}

/**
 * A single attachment whose content is set from a path or a stream and read back to a file or a
 * stream. File name, size, packed size, attributes and times have no setters here, while id,
 * description, icon and the modified flag are writable.
 */
static public class TPwdFileAttach extends system.TObject
{
public TPwdFileAttach(system.PascalObject po)
{ super(po); }
public TPwdFileAttach(long classHandle)
{ super(classHandle); }
public native boolean getModified();
public native void setModified(boolean value);
public native String getFileId();
public native void setFileId(String value);
public native String getFileName();
public native String getDescription();
public native void setDescription(String value);
public native int getFileSize();
public native int getPackedSize();
public native int getAttributes();
public native TFileTime getCreationTime();
public native TFileTime getModificationTime();
public native TPwdFilesList getParent();
public native TPwdBase getParentBase();
public native long getIcon();
public native void setIcon(long value);
public native void AttachFile(String fileName);
public native void AttachFileFromStream(classes.TStream stream, int uncompressedSize);
public native void ExtractToFile(String fileName);
public native classes.TStream GetFileContents();
public native void Assign(TPwdFileAttach sourceFile, boolean contentsOnly);
public static native TPwdFileAttach Create();
public static TPwdFileAttach Class()
{ return new TPwdFileAttach(system.GetClassRef(24)); }
public static system.TClass TClass()
{ return system.GetTClass(24);  }
}

/**
 * Undo history stored as a TPwdItemsList and exposed by TPwdBase.getUndoList. AddItem records an
 * action, an item copy and an old value, and Undo returns a TPwdItem.
 */
static public class TPwdUndoList extends TPwdItemsList
{
public TPwdUndoList(system.PascalObject po)
{ super(po); }
public TPwdUndoList(long classHandle)
{ super(classHandle); }
public native TPwdItem AddItem(TPwdBaseChangeAction action, TPwdItem itemCopy, String oldValue);
public native TPwdItem Undo();
public static native TPwdUndoList Create();
/**
 * The three Create overloads mirror those of TPwdItemsList, with sortedUndoList in the place of
 * isTransparent.
 */
public static native TPwdUndoList Create(TPwdBase parentBase, TPwdFolder folder, boolean sortedUndoList);
public static native TPwdUndoList Create(boolean sortedUndoList);
public static TPwdUndoList Class()
{ return new TPwdUndoList(system.GetClassRef(23)); }
public static system.TClass TClass()
{ return system.GetTClass(23);  }
}

/**
 * Pairs an int field id with a String auto-fill id. TAutoFillFieldsList.ByFieldId and ByAutoFillId
 * look entries up by either key.
 */
static public class TAutoFillField extends system.TObject
{
public TAutoFillField(system.PascalObject po)
{ super(po); }
public TAutoFillField(long classHandle)
{ super(classHandle); }
public native int getFieldId();
public native void setFieldId(int value);
public native String getAutoFillId();
public native void setAutoFillId(String value);
public static native TAutoFillField Create();
public static TAutoFillField Class()
{ return new TAutoFillField(system.GetClassRef(22)); }
public static system.TClass TClass()
{ return system.GetTClass(22);  }
}

/**
 * List of TAutoFillFieldsList entries reached from TPwdPassword.getAutoFillData. Add takes no
 * argument and returns a TAutoFillFieldsList.
 */
static public class TAutoFillDataList extends classes.__TList
{
public TAutoFillDataList(system.PascalObject po)
{ super(po); }
public TAutoFillDataList(long classHandle)
{ super(classHandle); }
/**
 * First and Last return raw long values rather than typed wrappers. Every __TList subclass in this
 * file declares this same pair.
 */
public native long Last();
public native long First();
public native TAutoFillFieldsList getItems(int index);
public native void Assign(TAutoFillDataList source);
public native TAutoFillFieldsList Add();
public native void Delete(int index);
public static native TAutoFillDataList Create();
public static TAutoFillDataList Class()
{ return new TAutoFillDataList(system.GetClassRef(21)); }
public static system.TClass TClass()
{ return system.GetTClass(21);  }
}

/**
 * Auto-fill entry set carrying a path string and a data-hash string. It holds TAutoFillField items
 * and reports its TPwdPassword through getParentItem.
 */
static public class TAutoFillFieldsList extends classes.__TList
{
public TAutoFillFieldsList(system.PascalObject po)
{ super(po); }
public TAutoFillFieldsList(long classHandle)
{ super(classHandle); }
public native String getAutoFillPath();
public native void setAutoFillPath(String value);
public native String getDataHash();
public native void setDataHash(String value);
public native long Last();
public native long First();
public native TAutoFillField getItems(int index);
public native TPwdPassword getParentItem();
public native void Assign(TAutoFillFieldsList source);
public native TAutoFillField ByFieldId(int fieldId);
public native TAutoFillField ByAutoFillId(String autoFillId);
public native TAutoFillField AddField();
public native void Delete(int index);
public static native TAutoFillFieldsList Create();
public static TAutoFillFieldsList Class()
{ return new TAutoFillFieldsList(system.GetClassRef(20)); }
public static system.TClass TClass()
{ return system.GetTClass(20);  }
}

/**
 * Permission entry made of a user id plus allow and deny strings, with an int tag.
 * TPwdItem.UserHasRights and CheckRights also take rights as strings.
 */
static public class TPwdPermission extends system.TObject
{
public TPwdPermission(system.PascalObject po)
{ super(po); }
public TPwdPermission(long classHandle)
{ super(classHandle); }
public native String getUserId();
public native void setUserId(String value);
public native String getAllow();
public native void setAllow(String value);
public native String getDeny();
public native void setDeny(String value);
public native int getTag();
public native void setTag(int value);
public static native TPwdPermission Create();
public static TPwdPermission Class()
{ return new TPwdPermission(system.GetClassRef(19)); }
public static system.TClass TClass()
{ return system.GetTClass(19);  }
}

/**
 * Per-item permission list returned by TPwdItem.getPermissions and created against a TPwdBase.
 * AddUser builds an entry from user id, allow and deny, while Add inserts an existing
 * TPwdPermission and returns an int.
 */
static public class TPwdPermissionsList extends classes.__TList
{
public TPwdPermissionsList(system.PascalObject po)
{ super(po); }
public TPwdPermissionsList(long classHandle)
{ super(classHandle); }
public native long Last();
public native long First();
public native TPwdPermission getItems(int index);
public native TPwdBase getParentBase();
public native void Assign(TPwdPermissionsList source);
public native int Add(TPwdPermission obj);
public native TPwdPermission AddUser(String userId, String allow, String deny);
public native void Delete(int index);
public static native TPwdPermissionsList Create(TPwdBase parentBase);
public static TPwdPermissionsList Class()
{ return new TPwdPermissionsList(system.GetClassRef(18)); }
public static system.TClass TClass()
{ return system.GetTClass(18);  }
}

/**
 * Field definitions tied to a folder, since Create and getParent use TPwdFolder. The title field,
 * categories and visible-position lookup come from pwdbase_impl.fields(this) in Java, while the
 * lookups by id, subtype, name, position, editor position and uid are native.
 */
static public class TPwdFieldsList extends classes.__TList
{
public TPwdFieldsList(system.PascalObject po)
{ super(po); }
public TPwdFieldsList(long classHandle)
{ super(classHandle); }
public native long Last();
public native long First();
public native TPwdField getItems(int index);
public native TPwdFolder getParent();
public TPwdField getTitleField() { return system.wrap(pwdbase_impl.fields(this).title(), TPwdField::new); }
/**
 * Builds a new classes_impl.StringList around the categories value on every call before wrapping
 * it, so two calls never share one StringList object.
 */
public classes.TStringList getCategories() { return system.wrap(new classes_impl.StringList(pwdbase_impl.fields(this).categories), classes.TStringList::new); }
public native void Assign(TPwdFieldsList source);
public native void SetCategory(int id, String name);
public native TPwdField ById(int id);
public native TPwdField BySubType(short fieldSubType);
public native TPwdField ByName(String name);
public native TPwdField ByPosition(int position);
/**
 * Answered by pwdbase_impl.fields(this).byVisPosition in Java, unlike ByPosition and
 * ByEditorPosition, which are native.
 */
public TPwdField ByVisPosition(int position) { return system.wrap(pwdbase_impl.fields(this).byVisPosition(position), TPwdField::new); }
public native TPwdField ByEditorPosition(int position);
public native TPwdField ByUId(String uid);
/**
 * fieldType and category are short, so byte constants such as ftString widen into fieldType
 * without a cast.
 */
public native TPwdField AddField(String name, short fieldType, short category, int charWidth);
public native void Delete(int index);
/**
 * GetAsText and SetAsText exchange the whole definition set as a single String. CompareWith takes
 * another list and returns a boolean.
 */
public native String GetAsText();
public native void SetAsText(String fldInfo);
public native boolean CompareWith(TPwdFieldsList fldList);
public static native TPwdFieldsList Create(TPwdFolder parent);
public static TPwdFieldsList Class()
{ return new TPwdFieldsList(system.GetClassRef(17)); }
public static system.TClass TClass()
{ return system.GetTClass(17);  }
}

/**
 * Account with id, enabled flag, short type, name, password, description, rights and SID.
 * Membership is exposed in both directions through getGroupMembers and getMemberOf, and
 * getEffectiveUserRights has no setter.
 */
static public class TPwdBaseUser extends system.TObject
{
public TPwdBaseUser(system.PascalObject po)
{ super(po); }
public TPwdBaseUser(long classHandle)
{ super(classHandle); }
public native String getID();
public native void setID(String value);
public native boolean getEnabled();
public native void setEnabled(boolean value);
public native short getUserType();
public native void setUserType(short value);
public native String getUserName();
public native void setUserName(String value);
public native String getPassword();
public native void setPassword(String value);
public native String getDescription();
public native void setDescription(String value);
public native String getUserRights();
public native void setUserRights(String value);
public native TPwdBaseUsersList getGroupMembers();
public native TPwdBaseUsersList getMemberOf();
public native String getUserSID();
public native void setUserSID(String value);
public native String getEffectiveUserRights();
public native void Assign(TPwdBaseUser sourceUser);
public native void AssignPassword(String newPassword);
public native boolean CheckPassword(String pwd);
public native boolean HaveRights(String rights);
public native boolean IsGroupMember();
public static native TPwdBaseUser Create();
public static TPwdBaseUser Class()
{ return new TPwdBaseUser(system.GetClassRef(16)); }
public static system.TClass TClass()
{ return system.GetTClass(16);  }
}

/**
 * User collection with lookups by name, SID and id. Add takes an allowDisabled flag and returns an
 * int, AddUser takes no argument and returns a TPwdBaseUser, and HasNtUsers takes a short.
 */
static public class TPwdBaseUsersList extends classes.__TList
{
public TPwdBaseUsersList(system.PascalObject po)
{ super(po); }
public TPwdBaseUsersList(long classHandle)
{ super(classHandle); }
public native long Last();
public native long First();
public native TPwdBaseUser getItems(int index);
public native TPwdBaseUser FindByName(String userName);
public native TPwdBaseUser FindBySID(String sid);
public native TPwdBaseUser ById(String userId);
public native void Assign(TPwdBaseUsersList sourceList);
public native int Add(TPwdBaseUser user, boolean allowDisabled);
public native TPwdBaseUser AddUser();
public native void Delete(int index);
public native void Sort();
public native boolean HasNtUsers(short includeNtUsers);
public static native TPwdBaseUsersList Create();
public static TPwdBaseUsersList Class()
{ return new TPwdBaseUsersList(system.GetClassRef(15)); }
public static system.TClass TClass()
{ return system.GetTClass(15);  }
}

/**
 * One change-log entry: packet id, computer name and IP address, the action, the item, sub-item,
 * parent and field ids, user and SID, old and new values as strings, a double date and an int tag.
 */
static public class TPwdBaseChangeRec extends system.TObject
{
public TPwdBaseChangeRec(system.PascalObject po)
{ super(po); }
public TPwdBaseChangeRec(long classHandle)
{ super(classHandle); }
public native String getPacketId();
public native void setPacketId(String value);
public native String getComputerName();
public native void setComputerName(String value);
public native String getIpAddress();
public native void setIpAddress(String value);
public native TPwdBaseChangeAction getAction();
public native void setAction(TPwdBaseChangeAction value);
public native String getItemId();
public native void setItemId(String value);
public native String getSubItemId();
public native void setSubItemId(String value);
public native String getParentId();
public native void setParentId(String value);
public native int getFieldId();
public native void setFieldId(int value);
public native String getUser();
public native void setUser(String value);
public native String getUserSID();
public native void setUserSID(String value);
public native String getOldValue();
public native void setOldValue(String value);
public native String getNewValue();
public native void setNewValue(String value);
/**
 * The date is a double, the same representation that TPwdBase.getModificationDate returns.
 */
public native double getDate();
public native void setDate(double value);
public native int getTag();
public native void setTag(int value);
public static native TPwdBaseChangeRec Create();
public static TPwdBaseChangeRec Class()
{ return new TPwdBaseChangeRec(system.GetClassRef(14)); }
public static system.TClass TClass()
{ return system.GetTClass(14);  }
}

/**
 * List of TPwdBaseChangeRec returned by TPwdBase.getChangesLog. Add takes no argument and returns
 * a record, and entries are removed either by object through Remove or by position through Delete.
 */
static public class TPwdBaseChangesLog extends classes.__TList
{
public TPwdBaseChangesLog(system.PascalObject po)
{ super(po); }
public TPwdBaseChangesLog(long classHandle)
{ super(classHandle); }
public native long Last();
public native long First();
public native TPwdBaseChangeRec getItems(int index);
public native TPwdBaseChangeRec Add();
public native void Remove(TPwdBaseChangeRec change);
public native void Delete(int index);
public static native TPwdBaseChangesLog Create();
public static TPwdBaseChangesLog Class()
{ return new TPwdBaseChangesLog(system.GetClassRef(13)); }
public static system.TClass TClass()
{ return system.GetTClass(13);  }
}

/**
 * Attachments created against both a TPwdBase and a TPwdPassword, which getParentBase and
 * getParentItem return. FindById and FindByName return an int, and items can be replaced in place
 * with setItems.
 */
static public class TPwdFilesList extends classes.__TList
{
public TPwdFilesList(system.PascalObject po)
{ super(po); }
public TPwdFilesList(long classHandle)
{ super(classHandle); }
public native long Last();
public native long First();
public native TPwdFileAttach getItems(int index);
public native void setItems(int index, TPwdFileAttach value);
public native int getTag();
public native void setTag(int value);
public native TPwdBase getParentBase();
public native TPwdPassword getParentItem();
public native TPwdFileAttach AddItem(boolean assignId);
public native void Assign(TPwdFilesList attachFiles, boolean createNew);
public native int FindById(String uniqId);
public native int FindByName(String fileName);
public native void Delete(int index);
public native void SortByUnitIndex();
public static native TPwdFilesList Create(TPwdBase parentBase, TPwdPassword parentItem);
public static TPwdFilesList Class()
{ return new TPwdFilesList(system.GetClassRef(12)); }
public static system.TClass TClass()
{ return system.GetTClass(12);  }
}

/**
 * Item holding child items and a field-definition list. Name and fields go through
 * pwdbase_impl.folder(this) in Java, while child items, sorting, search, path and field creation
 * are native.
 */
static public class TPwdFolder extends TPwdItem
{
public TPwdFolder(system.PascalObject po)
{ super(po); }
public TPwdFolder(long classHandle)
{ super(classHandle); }
public native boolean getHasFields();
/**
 * Wraps the fields member of this folder's Java-side state. TPwdPassword.getFields reaches the
 * same member through its parent folder.
 */
public TPwdFieldsList getFields() { return system.wrap(pwdbase_impl.folder(this).fields, TPwdFieldsList::new); }
public native TPwdItemsList getItems();
/**
 * Writes straight to the Java-side folder state with no native call, and getName reads that same
 * member back.
 */
public void setName(String value) { pwdbase_impl.folder(this).name = value; }
public String getName() { return pwdbase_impl.folder(this).name; }
public native int getSortFieldId();
public native void setSortFieldId(int value);
public native short getSortOptions();
public native void setSortOptions(short value);
public native int getSortFieldIndex();
public native String Path();
public native String getFullName();
public native String GetFreeName(String curName);
public native TPwdItem FindItemById(String itemId, boolean recursive);
public native void CreateFields(TCreateFieldsOption option);
public native boolean DestroyFields();
/**
 * Fills the caller-supplied resultItems list rather than returning a new one, so the caller
 * creates and owns that list.
 */
public native void Search(TPwdSearchParams searchText, TPwdItemsList resultItems);
/**
 * The parameters have the same types as getSortFieldId and getSortOptions, int and short.
 */
public native void Sort(int sortFieldId, short sortOptions);
public static native TPwdFolder Create(TPwdItemsList parentList);
public static TPwdFolder Class()
{ return new TPwdFolder(system.GetClassRef(11)); }
public static system.TClass TClass()
{ return system.GetTClass(11);  }
}

/**
 * Leaf item holding a data-buffer string, attached files and auto-fill data. Its field list is the
 * parent folder's, reached through getFields.
 */
static public class TPwdPassword extends TPwdItem
{
public TPwdPassword(system.PascalObject po)
{ super(po); }
public TPwdPassword(long classHandle)
{ super(classHandle); }
public native String getDataBuffer();
public native void setDataBuffer(String value);
public native boolean getHasFiles();
/**
 * Calls activate on the record first, then wraps parentFolder().fields. The list returned belongs
 * to the parent folder, so passwords under the same folder get the same underlying list.
 */
public TPwdFieldsList getFields() { pwdbase_impl.record(this).activate(); return system.wrap(pwdbase_impl.record(this).parentFolder().fields, TPwdFieldsList::new); }
public native TPwdFilesList getFilesList();
public native TAutoFillDataList getAutoFillData();
public native String GetDigest(boolean includePassword);
public native void EnableActivate();
public native void DisableActivate();
/**
 * Returns the boolean result of the record's activate, the same call getFields makes.
 */
public boolean Activate(int fieldId) { return pwdbase_impl.record(this).activate(); }
public static native TPwdPassword Create(TPwdItemsList parentList);
public static TPwdPassword Class()
{ return new TPwdPassword(system.GetClassRef(10)); }
public static system.TClass TClass()
{ return system.GetTClass(10);  }
}

/**
 * Field definition plus its current value. Name, type, subtype, category, dictionary values,
 * string value, boolean value, persistence and parent are read from pwdbase_impl.field(this) in
 * Java, while their setters and the remaining getters are native.
 */
static public class TPwdField extends system.TObject
{
public TPwdField(system.PascalObject po)
{ super(po); }
public TPwdField(long classHandle)
{ super(classHandle); }
public String getFieldName() { return pwdbase_impl.field(this).name; }
public native void setFieldName(String value);
public short getFieldType() { return pwdbase_impl.field(this).type; }
public native void setFieldType(short value);
public short getFieldSubType() { return pwdbase_impl.field(this).subType; }
public native void setFieldSubType(short value);
public native boolean getVisible();
public native void setVisible(boolean value);
public native boolean getAllowView();
public native void setAllowView(boolean value);
public native int getPosition();
public native void setPosition(int value);
public native int getEditorPosition();
public native void setEditorPosition(int value);
public short getCategory() { return pwdbase_impl.field(this).category; }
public native void setCategory(short value);
public native int getCharWidth();
public native void setCharWidth(int value);
public native String getUId();
public native int getWidth();
public native void setWidth(int value);
public native String getDefaultValue();
public native void setDefaultValue(String value);
public native String getDescription();
public native void setDescription(String value);
public String getDicValues() { return pwdbase_impl.field(this).dicValues; }
public native void setDicValues(String value);
public native int getTag();
public native void setTag(int value);
public native String getValue();
public native void setValue(String value);
public native int getIndex();
public native int getId();
/**
 * Reads the Java-side value member. getValue above is a separate native getter.
 */
public String getAsString() { return pwdbase_impl.field(this).value; }
public native void setAsString(String value);
public boolean getAsBoolean() { return pwdbase_impl.field(this).asBoolean(); }
public native void setAsBoolean(boolean value);
/**
 * Typed accessors on the same field: date-time and float as double, integer as int, and GUID as
 * String.
 */
public native double getAsDateTime();
public native void setAsDateTime(double value);
public native int getAsInteger();
public native void setAsInteger(int value);
public native double getAsFloat();
public native void setAsFloat(double value);
public native String getAsGUID();
public native void setAsGUID(String value);
public boolean getIsPersistent() { return pwdbase_impl.field(this).isPersistent(); }
public TPwdFieldsList getParent() { return system.wrap(pwdbase_impl.field(this).parent, TPwdFieldsList::new); }
public native void CreateNewId();
public native int DataSize();
public native void Assign(TPwdField sourceField);
public static native TPwdField Create(TPwdFieldsList parent);
public static TPwdField Class()
{ return new TPwdField(system.GetClassRef(9)); }
public static system.TClass TClass()
{ return system.GetTClass(9);  }
}

/**
 * Base type of TPwdFolder, TPwdPassword and TPwdBase. Parent list, owning base, parent folder,
 * type, id and image index come from pwdbase_impl.item(this), while editing, rights checks, moving
 * and copying are native.
 */
static public class TPwdItem extends system.TObject
{
public TPwdItem(system.PascalObject po)
{ super(po); }
public TPwdItem(long classHandle)
{ super(classHandle); }
public TPwdItemsList getParent() { return system.wrap(pwdbase_impl.item(this).parent, TPwdItemsList::new); }
public native void setParent(TPwdItemsList value);
/**
 * getParentBase and getParentItem are computed from the item's state through base() and
 * parentFolder() on every call, then wrapped.
 */
public TPwdBase getParentBase() { return system.wrap(pwdbase_impl.item(this).base(), TPwdBase::new); }
public TPwdFolder getParentItem() { return system.wrap(pwdbase_impl.item(this).parentFolder(), TPwdFolder::new); }
public short getItemType() { return pwdbase_impl.item(this).itemType(); }
public String getId() { return pwdbase_impl.item(this).id; }
public native int getTag();
public native void setTag(int value);
public int getImageIndex() { return pwdbase_impl.item(this).imageIndex; }
public native void setImageIndex(int value);
public native int getDirectImageIndex();
public native void setDirectImageIndex(int value);
public native TPwdItemState getItemState();
public native TPwdPermissionsList getPermissions();
public native boolean getIsPermissionsInherited();
public native void setIsPermissionsInherited(boolean value);
public native void Edit();
public native void Post();
public native void Cancel();
public native boolean UserHasRights(String rights, boolean checkAppend);
public native void CheckRights(String rights);
public native TPwdItem MoveTo(TPwdFolder newFolder);
public native TPwdItem CopyTo(TPwdFolder newFolder);
public native void Assign(TPwdItem sourceItem);
public static native TPwdItem Create(TPwdItemsList parent);
public static TPwdItem Class()
{ return new TPwdItem(system.GetClassRef(8)); }
public static system.TClass TClass()
{ return system.GetTClass(8);  }
}

/**
 * List of TPwdItem whose backing object is a java.util.List reached through system.obj. Element
 * access is in Java, while sorting, adding, deleting and lookup by id are native, and
 * TPwdBase.AddView and RemoveView take lists of this type.
 */
static public class TPwdItemsList extends classes.__TList
{
public TPwdItemsList(system.PascalObject po)
{ super(po); }
public TPwdItemsList(long classHandle)
{ super(classHandle); }
public native int getTag();
public native void setTag(int value);
public native long Last();
public native long First();
/**
 * Takes the element at index from the backing List and wraps it as a TPwdItem through system.wrap.
 * An out-of-range index raises IndexOutOfBoundsException from List.get.
 */
public TPwdItem getItems(int index) { return system.wrap(((java.util.List<?>) system.obj(this)).get(index), TPwdItem::new); }
public native TPwdBase getParentBase();
public native TPwdFolder getParentItem();
public native void Sort(int defSortFieldId, short defSortOption, TPwdFolder folder);
/**
 * itemType is a short and parentItem a raw long, while the Create overloads take typed TPwdBase
 * and TPwdFolder parents.
 */
public native TPwdItem AddItem(short itemType, boolean add, long parentItem);
public native void Delete(int index);
public native int FindItemById(String id);
public static native TPwdItemsList Create();
public static native TPwdItemsList Create(TPwdBase parentBase, TPwdFolder parentItem, boolean isTransparent);
public static native TPwdItemsList Create(boolean isTransparent);
public static TPwdItemsList Class()
{ return new TPwdItemsList(system.GetClassRef(7)); }
public static system.TClass TClass()
{ return system.GetTClass(7);  }
}

/**
 * Root folder that also carries file-level state: file name, locking, saving and syncing, the
 * current user, users, undo list, change log, file archive, images and callbacks. Among its own
 * members, the active flag, description, password, load count and images are held in
 * pwdbase_impl.base(this) in Java, and all others are native.
 */
static public class TPwdBase extends TPwdFolder
{
public TPwdBase(system.PascalObject po)
{ super(po); }
public TPwdBase(long classHandle)
{ super(classHandle); }
public native String getFileName();
public native void setFileName(String value);
public native boolean getModified();
public native void setModified(boolean value);
public boolean getActive() { return pwdbase_impl.base(this).active; }
public native boolean getInvalidFile();
public native int getVersion();
public native int getRevision();
public native int getFullVersion();
public native double getModificationDate();
public native String getCurUserId();
public native void setCurUserId(String value);
public native String getCurUserPassword();
public native void setCurUserPassword(String value);
public native String getCurUserRights();
public native String getCurUserSID();
public native void setCurUserSID(String value);
public native boolean getIsDefaultUser();
public native TSyncMasterMode getIsSyncMaster();
public native void setIsSyncMaster(TSyncMasterMode value);
public native boolean getNeedToClose();
public native void setNeedToClose(boolean value);
public native TPwdUndoList getUndoList();
public native TPwdBaseChangesLog getChangesLog();
public native TPwdItemsList getFilteredItems();
public native int getTag2();
public native void setTag2(int value);
public String getDescription() { return pwdbase_impl.base(this).description; }
public void setDescription(String value) { pwdbase_impl.base(this).description = value; }
public native String getCurUser();
public native void setCurUser(String value);
/**
 * Reads and writes the password as a String on the Java-side base state, with no native call.
 */
public String getPassword() { return pwdbase_impl.base(this).password; }
public void setPassword(String value) { pwdbase_impl.base(this).password = value; }
public native TPwdItemsList getPlainItems();
public native boolean getRequireLogon();
public native void setRequireLogon(boolean value);
public native int getOptions();
public native void setOptions(int value);
public native int getInactiveTimeOut();
public native void setInactiveTimeOut(int value);
public native boolean getAutoNtLogon();
public native void setAutoNtLogon(boolean value);
public native boolean getLogActions();
public native void setLogActions(boolean value);
public native String getLogServer();
public native void setLogServer(String value);
public native String getLogServerPassword();
public native void setLogServerPassword(String value);
public native boolean getLogChanges();
public native void setLogChanges(boolean value);
public native boolean getReady();
public native void setReady(boolean value);
public native system.TObject getLogObject();
public native void setLogObject(system.TObject value);
public native String getTempName();
public native void setTempName(String value);
/**
 * Narrows loadCount to short, keeping its low 16 bits. A count of 40000 comes back as -25536.
 */
public short getLoadCount() { return (short) pwdbase_impl.base(this).loadCount; }
public native boolean getDisableGroups();
public native void setDisableGroups(boolean value);
public native int getBackupCnt();
public native void setBackupCnt(int value);
public native String getBackupPath();
public native void setBackupPath(String value);
public native String getAlgorithms();
public native void setAlgorithms(String value);
public native String getCACertificate();
public native void setCACertificate(String value);
public native classes.TStringList getSyncInfo();
public native boolean getReadOnly();
public native void setReadOnly(boolean value);
public native int getImagesStart();
public native void setImagesStart(int value);
/**
 * getOnProgress and setOnProgress carry a TOnProgressEvent, while getOnFilterItem, setOnFilterItem
 * and SetFilter carry a TOnFilterItem.
 */
public native TOnProgressEvent getOnProgress();
public native void setOnProgress(TOnProgressEvent value);
public native boolean getLive();
public native void setLive(boolean value);
public native TOnFilterItem getOnFilterItem();
public native void setOnFilterItem(TOnFilterItem value);
public native TPwdBaseUsersList getUsers();
public native TPwdFilesArchive getFilesArchive();
public TIconList getImages() { return system.wrap(pwdbase_impl.base(this).images, TIconList::new); }
public native void AddView(TPwdItemsList view);
public native void RemoveView(TPwdItemsList view);
public native TReadOnlyReason getReadOnlyReason();
public native void setReadOnlyReason(TReadOnlyReason value);
public native void Open(String fileName);
public native void ReloadFromFile(String fileName);
public native void Close();
public native void Save();
public native void SaveToFile(String newFileName, boolean closeFile);
public native void SaveDatabaseToStream(classes.TStream stream);
public native void SetFilter(TOnFilterItem filterEvent);
public native boolean SetWriteLock(boolean waitForLock);
/**
 * LockFile reports its outcome as a boolean, while LockFileEx returns nothing. Both take an int
 * timeout.
 */
public native boolean LockFile(int timeoutMs);
public native void LockFileEx(int timeoutMs);
public native void UnlockFileEx();
public native void StartProgress(int maxVal, String propName);
public native void EndProgress();
public native void CancelWriteLock();
public native boolean UnlockFile(boolean del);
public native String Repair();
public native void AssignId(String newId);
public native boolean IsLockExists();
public native boolean IsLocked();
public native boolean CanBeModified();
public native void Reload();
public native void LoadFromStream(classes.TStream stream);
public native String Sync(TPwdBase remotePwd, boolean downloadOnly);
public native void ClearCurUser();
public native void GenerateTestData(int folderCount, int passwordCount);
public static native TPwdBase Create();
/**
 * Index 6 is the lowest of the class indexes, which run from 26 down to 6, one per object class,
 * in declaration order.
 */
public static TPwdBase Class()
{ return new TPwdBase(system.GetClassRef(6)); }
public static system.TClass TClass()
{ return system.GetTClass(6);  }
}

}
