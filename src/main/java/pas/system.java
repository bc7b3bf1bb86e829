package pas;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongFunction;

/**
 * The wrappers' runtime unit. A core object is reached through its handle: the registry below
 * gives every core object one handle, and every wrapper made for it holds that handle.
 */
public class system
{
  private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
  private static final Map<Object, Long> handles = Collections.synchronizedMap(new IdentityHashMap<>());
  private static final Map<Integer, Class<?>> classes = new ConcurrentHashMap<>();
  private static long lastHandle = 0x10000;

  /** The handle of a core object, made on first use; 0 for null. */
  public static long handle(Object obj) {
    if (obj == null)
      return 0;
    synchronized (handles) {
      Long h = handles.get(obj);
      if (h == null) {
        h = ++lastHandle;
        handles.put(obj, h);
        objects.put(h, obj);
      }
      return h;
    }
  }

  /** The core object behind a handle, null for none. */
  @SuppressWarnings("unchecked")
  public static <T> T obj(long handle) {
    return handle == 0 ? null : (T) objects.get(handle);
  }

  @SuppressWarnings("unchecked")
  public static <T> T obj(PascalObject wrapper) {
    return wrapper == null ? null : (T) obj(wrapper._pasobj);
  }

  /** A wrapper for a core object: the same handle each time, null for an absent object. */
  public static <W> W wrap(Object obj, LongFunction<W> wrapper) {
    return obj == null ? null : wrapper.apply(handle(obj));
  }

  /** Core classes name the wrapper class index they stand for, so that InheritsFrom can test it. */
  static void registerClass(int index, Class<?> coreClass) {
    classes.put(index, coreClass);
  }

  public static long GetClassRef(int index) {
    return -index;
  }

  public static TClass GetTClass(int index) {
    return new TClass(index);
  }

  public static long Pointer(PascalObject obj) {
    return obj == null ? 0 : obj._pasobj;
  }

  public static class PascalObject
  {
    public long _pasobj;

    public PascalObject() {}
    public PascalObject(long pasobj) { _pasobj = pasobj; }
    public PascalObject(PascalObject other) { _pasobj = other == null ? 0 : other._pasobj; }

    @Override
    public boolean equals(Object other) {
      return other instanceof PascalObject && ((PascalObject) other)._pasobj == _pasobj;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(_pasobj);
    }
  }

  public static class TClass extends PascalObject
  {
    final int index;
    TClass(int index) { super(GetClassRef(index)); this.index = index; }
  }

  public static class TObject extends PascalObject
  {
    public TObject(long pasobj) { super(pasobj); }
    public TObject(PascalObject pasobj) { super(pasobj); }

    public void Free() {
      Object obj = objects.remove(_pasobj);
      if (obj != null)
        handles.remove(obj);
    }

    public boolean InheritsFrom(TClass aClass) {
      Class<?> coreClass = classes.get(aClass.index);
      return coreClass != null && coreClass.isInstance(obj(_pasobj));
    }
  }

  public static class Enum
  {
    public int Value;

    @Override
    public boolean equals(Object other) {
      if (other instanceof Integer)
        return (Integer) other == Value;
      return other != null && other.getClass() == getClass() && ((Enum) other).Value == Value;
    }

    @Override
    public int hashCode() {
      return Value;
    }
  }

  /** A Pascal set of enum values, one bit per ordinal from Base() to ElMax(). */
  public abstract static class Set<S extends Set<S, E>, E extends Enum>
  {
    protected long bits;

    protected abstract int Base();
    protected abstract byte Size();
    protected abstract int ElMax();

    public Set() {}

    @SafeVarargs
    public Set(E... values) {
      for (E value : values)
        Include(value);
    }

    @SafeVarargs
    public Set(S... others) {
      for (S other : others)
        bits |= other.bits;
    }

    public void Include(E value) { bits |= 1L << (value.Value - Base()); }
    public void Include(S other) { bits |= other.bits; }
    public void Exclude(E value) { bits &= ~(1L << (value.Value - Base())); }
    public void Exclude(S other) { bits &= ~other.bits; }
    public void Intersect(S other) { bits &= other.bits; }

    public boolean Contains(int value) {
      return value >= Base() && value <= ElMax() && (bits & (1L << (value - Base()))) != 0;
    }
  }

  /** A record: its values live in the core under the record's handle, by field name. */
  public static class Record extends PascalObject
  {
    public Record() {}
    public Record(PascalObject po) { super(po); }
    public Record(long handle) { super(handle); }

    protected void __Init(long handle, boolean addRef) {
      _pasobj = handle != 0 ? handle : system.handle(new HashMap<String, Object>());
    }

    /** The number of values the record holds. */
    protected int __Size(int recordKind) {
      Map<String, Object> values = obj(_pasobj);
      return values == null ? 0 : values.size();
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String name, T defaultValue) {
      Map<String, Object> values = obj(_pasobj);
      Object value = values.get(name);
      return value == null ? defaultValue : (T) value;
    }

    protected void set(String name, Object value) {
      Map<String, Object> values = obj(_pasobj);
      values.put(name, value);
    }
  }

  /**
   * A handler the core calls: the method mName of mObject, whose parameters the descriptor
   * mSignature gives.
   */
  public static class MethodPtr
  {
    public String mSignature;
    public Object mObject;
    public String mName;
    public long _pasobj;

    private static int paramCount(String signature) {
      int count = 0;
      for (int i = 1; signature.charAt(i) != ')'; i++, count++) {
        while (signature.charAt(i) == '[')
          i++;
        if (signature.charAt(i) == 'L')
          i = signature.indexOf(';', i);
      }
      return count;
    }

    /** Calls the handler with the given arguments and returns its result. */
    public Object Call(Object... args) {
      int count = paramCount(mSignature);
      for (Class<?> c = mObject.getClass(); c != null; c = c.getSuperclass()) {
        for (Method m : c.getDeclaredMethods()) {
          if (!m.getName().equals(mName) || m.getParameterCount() != count)
            continue;
          m.setAccessible(true);
          try {
            return m.invoke(mObject, args);
          } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
              throw (RuntimeException) cause;
            if (cause instanceof Error)
              throw (Error) cause;
            throw new RuntimeException(cause);
          } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
          }
        }
      }
      throw new RuntimeException("No handler method " + mName);
    }
  }

  /** Pascal date-time: days since 1899-12-30, the fraction being the time of day (local time). */
  public static class TDateTime
  {
    private static final double UNIX_EPOCH = 25569;
    private static final double DAY_MS = 86400000.0;

    public static Date toDate(double dateTime) {
      long local = Math.round((dateTime - UNIX_EPOCH) * DAY_MS);
      return new Date(local - TimeZone.getDefault().getOffset(local));
    }

    public static double fromDate(Date date) {
      long ms = date.getTime();
      return (ms + TimeZone.getDefault().getOffset(ms)) / DAY_MS + UNIX_EPOCH;
    }

    public static double Now() {
      return fromDate(new Date());
    }
  }
}
