/*
 * Keeps two parallel lists, the strings and a long attached to each. Every method here that
 * changes the list grows, inserts into or clears both lists together, so one index means the same
 * entry in both. The lookups treat entries as name=value text split at the first equals sign, and
 * setText rebuilds the list from line-broken text.
 */
package pas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Core of unit classes: the string list behind TStrings and TStringList.
 */
public class classes_impl
{
  /** Strings, each with an object: a handle or a plain number (0 for none). */
  public static class StringList
  {
    public final List<String> strings = new ArrayList<>();
    public final List<Long> objects = new ArrayList<>();

    public StringList() {}

    public StringList(Collection<String> values) {
      for (String s : values)
        Add(s);
    }

    public int Add(String s) {
      return AddObject(s, 0);
    }

    public int AddObject(String s, long obj) {
      strings.add(s);
      objects.add(obj);
      return strings.size() - 1;
    }

    public void Insert(int index, String s) {
      strings.add(index, s);
      objects.add(index, 0L);
    }

    public void Clear() {
      strings.clear();
      objects.clear();
    }

    public int getCount() {
      return strings.size();
    }

    /**
     * Case is ignored, so "Foo" finds "foo"; the first match wins, and -1 means no entry matches.
     */
    public int IndexOf(String s) {
      for (int i = 0; i < strings.size(); i++)
        if (strings.get(i).equalsIgnoreCase(s))
          return i;
      return -1;
    }

    public String getName(int index) {
      String s = strings.get(index);
      // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c"; a line without '='
      // has an empty name and an empty value.
      int p = s.indexOf('=');
      return p < 0 ? "" : s.substring(0, p);
    }

    public String getValueFromIndex(int index) {
      String s = strings.get(index);
      int p = s.indexOf('=');
      return p < 0 ? "" : s.substring(p + 1);
    }

    public void setText(String text) {
      Clear();
      // Accepts both CRLF and LF breaks and drops blank lines, so "a\r\n\r\nb" yields the two
      // entries "a" and "b".
      for (String s : text.split("\r?\n"))
        if (!s.isEmpty())
          Add(s);
    }
  }
}
