/*
 * Holds a password database in memory as a tree: Base is the top Folder, folders own ItemsLists of
 * folders and records, and each folder's FieldsList defines the fields whose values its records
 * keep by field id. Base reads and writes the file: a magic line, a length-prefixed JSON header
 * that stays readable, then a salt, an IV and the JSON content encrypted with AES-GCM under a
 * PBKDF2 key from the password, with the header bound as associated data. syncWith merges two
 * copies by modification times and a map of deletion times. Users carry salted PBKDF2 hashes and
 * rights letters that are checked against the current user.
 */
package pas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Core of unit pwdbase: databases, folders, records, fields and users, and the database file.
 */
public class pwdbase_impl
{
  /**
   * When false, sortedItems leaves folders in their stored order and sorts only the records.
   */
  static boolean folderLocalSort;

  /** A folder or a record; the database itself is its top folder. */
  public abstract static class Item
  {
    public String id = "";
    public ItemsList parent;
    public int imageIndex;
    /** Pascal date-time of the last change, which the cloud merge compares. */
    public double modified;

    /**
     * Folder answers piFolder and Record answers piPassword.
     */
    abstract short itemType();

    public Folder parentFolder() {
      return parent == null ? null : parent.owner;
    }

    public Base base() {
      // Climbs the parent links to the root and answers it only when it is a Base, so an item that
      // is not yet in a database gives null.
      Item item = this;
      while (item.parent != null)
        item = item.parent.owner;
      return item instanceof Base ? (Base) item : null;
    }

    /** Marks the item and its database as changed. */
    public void touch() {
      // Now gives a Pascal date-time, the same scale as the modified values of other copies that
      // syncWith compares.
      modified = system.TDateTime.Now();
      Base base = base();
      if (base != null)
        base.modified = true;
    }
  }

  /** The items of a folder, in order. */
  public static class ItemsList extends ArrayList<Item>
  {
    public final Folder owner;

    public ItemsList(Folder owner) { this.owner = owner; }

    public void addItem(Item item) {
      // Sets the back link first; a plain add would leave parent null, so parentFolder, base and
      // touch would not find the folder.
      item.parent = this;
      add(item);
    }
  }

  public static class Folder extends Item
  {
    public String name = "";
    public final ItemsList items = new ItemsList(this);
    public FieldsList fields = new FieldsList(this);

    short itemType() { return pwdbase.piFolder; }

    /** The folders first, then the records by title; both ignoring case. */
    public List<Item> sortedItems() {
      // The partition keeps the stored order, and List.sort is stable, so items with equal names
      // stay in stored order.
      List<Item> folders = new ArrayList<>(), records = new ArrayList<>();
      for (Item item : items)
        (item instanceof Folder ? folders : records).add(item);
      if (folderLocalSort)
        folders.sort((a, b) -> ((Folder) a).name.compareToIgnoreCase(((Folder) b).name));
      records.sort((a, b) -> ((Record) a).title().compareToIgnoreCase(((Record) b).title()));
      folders.addAll(records);
      return folders;
    }

    /**
     * Depth-first: each item is checked before its own subfolders are searched, and the folder
     * itself is never matched.
     */
    public Item findById(String itemId) {
      for (Item item : items) {
        if (item.id.equals(itemId))
          return item;
        if (item instanceof Folder) {
          Item found = ((Folder) item).findById(itemId);
          if (found != null)
            return found;
        }
      }
      return null;
    }
  }

  public static class Record extends Item
  {
    /** The values by field id. */
    public final Map<Integer, String> values = new HashMap<>();

    short itemType() { return pwdbase.piPassword; }

    /**
     * A missing value reads as "", so a field added after the record was written shows empty.
     */
    public String value(Field field) {
      String v = values.get(field.id);
      return v == null ? "" : v;
    }

    public String title() {
      // The record must be in a folder; the title is the value of the folder's titleId field, or
      // "" when no field has that id.
      Field title = parentFolder().fields.title();
      return title == null ? "" : value(title);
    }

    /** Loads the record's values into its folder's fields; false when the user may not read it. */
    public boolean activate() {
      // The fields belong to the folder and are shared by its records, so activating one record
      // overwrites the values left by the one before; the values are loaded even when the rights
      // check then answers false.
      FieldsList fields = parentFolder().fields;
      for (Field f : fields)
        f.value = value(f);
      Base base = base();
      // A record outside any database, or a database with no current user, counts as readable.
      return base == null || base.userHasRights(Rights.READ);
    }
  }

  public static class Field
  {
    public int id;
    public String name = "";
    public short type = pwdbase.ftString;
    public short subType;
    public short category;
    /** Column of the field in the list, -1 for none. */
    public int position = -1;
    public int editorPosition;
    public String defaultValue = "";
    public String description = "";
    public String dicValues = "";
    /** The value of the record last activated. */
    public String value = "";
    public FieldsList parent;

    /** Fields that the core keeps itself: records depend on them. */
    public boolean isPersistent() {
      // True for any subtype not less than fstCreated and for the field that the list uses as its
      // title.
      return subType >= pwdbase.fstCreated || parent.titleId == id;
    }

    public boolean asBoolean() {
      // Any non-empty text counts as true, including "0" or "false".
      return !value.isEmpty();
    }
  }

  /** The fields of a folder and the names of their sections. */
  public static class FieldsList extends ArrayList<Field>
  {
    public final Folder owner;
    public final List<String> categories = new ArrayList<>();
    public int titleId;

    public FieldsList(Folder owner) { this.owner = owner; }

    public Field add(String name, short type, short subType, short category) {
      Field f = new Field();
      f.parent = this;
      // The new id is one above the highest existing id, so ids 1, 2, 5 give 6 and the first field
      // gets 1; gaps are not reused.
      for (Field other : this)
        f.id = Math.max(f.id, other.id);
      f.id++;
      f.name = name;
      f.type = type;
      f.subType = subType;
      f.category = category;
      // editorPosition starts as the index the field takes in the list, so a new field comes last
      // in the editor.
      f.editorPosition = size();
      add(f);
      return f;
    }

    public Field title() {
      return byId(titleId);
    }

    public Field byId(int fieldId) {
      // first scans in list order, so when ids, names or positions repeat, the earliest field
      // wins.
      return first(this, f -> f.id == fieldId);
    }

    public Field byName(String name) {
      return first(this, f -> f.name.equalsIgnoreCase(name));
    }

    public Field bySubType(int subType) {
      return first(this, f -> f.subType == subType);
    }

    public Field byVisPosition(int position) {
      return first(this, f -> f.position == position);
    }

    /** The fields in the order of the record editor. */
    public List<Field> editorOrder() {
      // Sorts a copy, so the list itself keeps its order; the stable sort keeps list order among
      // equal positions.
      List<Field> result = new ArrayList<>(this);
      result.sort((a, b) -> Integer.compare(a.editorPosition, b.editorPosition));
      return result;
    }

    public void assign(FieldsList source) {
      // Rebuilds through add for the parent links, then puts back each source id so that record
      // values keyed by id still match; the fields' current value is not copied.
      clear();
      categories.clear();
      categories.addAll(source.categories);
      titleId = source.titleId;
      for (Field s : source) {
        Field f = add(s.name, s.type, s.subType, s.category);
        f.id = s.id;
        f.position = s.position;
        f.editorPosition = s.editorPosition;
        f.defaultValue = s.defaultValue;
        f.description = s.description;
        f.dicValues = s.dicValues;
      }
    }

    /** The fields of a folder that has no template: title, user name, password, URL, notes and dates. */
    public void createDefault() {
      clear();
      categories.clear();
      categories.add("General");
      categories.add("Dates");
      Field title = add("Title", pwdbase.ftString, (short) 0, (short) 0);
      // Title is the first field added, so it gets id 1, and titleId ties the title to it.
      titleId = title.id;
      add("User name", pwdbase.ftString, (short) 0, (short) 0);
      add("Password", pwdbase.ftString, pwdbase.fstPassword, (short) 0);
      add("URL", pwdbase.ftString, pwdbase.fstURL, (short) 0);
      add("Notes", pwdbase.ftString, pwdbase.fstMultiline, (short) 0);
      // category indexes categories, so 0 puts a field under "General" and 1 under "Dates".
      add("Created", pwdbase.ftDateTime, pwdbase.fstCreated, (short) 1);
      add("Modified", pwdbase.ftDateTime, pwdbase.fstModified, (short) 1);
      add("Expires", pwdbase.ftDateTime, pwdbase.fstExpire, (short) 1);
      add("Modified by", pwdbase.ftString, pwdbase.fstModifiedBy, (short) 1);
      setColumns("Title", "User name", "URL", "Password");
    }

    /** Shows the named fields as the list's columns, in this order. */
    public void setColumns(String... names) {
      // Every field leaves the list first; the named ones then take columns 0, 1, 2 and so on, and
      // each name must match a field, ignoring case.
      for (Field f : this)
        f.position = -1;
      for (int i = 0; i < names.length; i++)
        byName(names[i]).position = i;
    }
  }

  /** What a user may do; a user's rights are a string of these letters. */
  public static class Rights
  {
    public static final String READ = "R";
    public static final String EDIT = "W";
    public static final String ADD = "A";
    public static final String DELETE = "D";
    public static final String FIELDS = "F";
    public static final String ALL = "RWADF";
  }

  public static class User
  {
    public String id = "";
    public String name = "";
    public String salt = "";
    public String passwordHash = "";
    public String rights = Rights.READ;
    public boolean enabled = true;

    public void setPassword(String password) {
      // A fresh 16-byte salt on every password change, so equal passwords still give different
      // hashes.
      byte[] s = new byte[16];
      new SecureRandom().nextBytes(s);
      salt = Base64.getEncoder().encodeToString(s);
      passwordHash = hash(password);
    }

    public boolean checkPassword(String password) {
      // MessageDigest.isEqual compares the two Base64 texts in time that does not depend on where
      // they differ.
      return MessageDigest.isEqual(hash(password).getBytes(StandardCharsets.UTF_8),
          passwordHash.getBytes(StandardCharsets.UTF_8));
    }

    private String hash(String password) {
      try {
        // The same PBKDF2 derivation as the file key, applied to the decoded salt, Base64-encoded
        // for storage.
        return Base64.getEncoder().encodeToString(deriveKey(password, Base64.getDecoder().decode(salt)));
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    public boolean hasRights(String wanted) {
      // Every letter wanted must appear in rights, and "" always passes; e.g. rights "RW" pass "R"
      // and "WR" but fail "RA".
      for (char c : wanted.toCharArray())
        if (rights.indexOf(c) < 0)
          return false;
      return true;
    }
  }

  public static class WrongPasswordException extends Exception
  {
    WrongPasswordException() { super("Wrong password."); }
  }

  /** A database: its top folder, its file and its users. */
  public static class Base extends Folder
  {
    private static final byte[] MAGIC = "PMXDB1\n".getBytes(StandardCharsets.US_ASCII);
    private static final int ITERATIONS = 20000;

    public String fileName = "";
    public String password = "";
    public String description = "";
    public String cloudProvider = "";
    public boolean active;
    /**
     * This boolean hides Item's date-time modified; code that reaches a Base through a Folder or
     * Item type reads the date-time instead.
     */
    public boolean modified;
    public int loadCount;
    public boolean requireLogon;
    public final List<User> users = new ArrayList<>();
    public User curUser;
    /** Ids of deleted items with the time of deletion, for the cloud merge. */
    public final Map<String, Double> deleted = new LinkedHashMap<>();
    /** The database's own icons: each with its Id, Width, Height and PNG Data. */
    public final List<Map<String, Object>> images = new ArrayList<>();
    /** Pascal date-time of the last cloud sync, 0 for none. */
    public double lastSync;

    public boolean userHasRights(String rights) {
      // No current user means no restriction.
      return curUser == null || curUser.hasRights(rights);
    }

    public User findUser(String userName) {
      return first(users, u -> u.name.equalsIgnoreCase(userName));
    }

    /**
     * Merges another copy of this database into it: an item changed on one side only takes that
     * side, the newer change wins where both changed, and deletions carry over.
     */
    public void syncWith(Base other) {
      // Deletion maps join first, keeping the later time for ids both copies deleted, so that
      // isDeleted sees the deletions of both sides during the merge.
      for (Map.Entry<String, Double> e : other.deleted.entrySet())
        deleted.merge(e.getKey(), e.getValue(), Math::max);
      mergeFolder(this, other);
      // Runs after the merge so that local items deleted in the other copy also go, unless they
      // changed after the deletion.
      removeDeleted(this);
      modified = true;
    }

    private boolean isDeleted(Item item) {
      Double when = deleted.get(item.id);
      // Deletion wins when it is at or after the item's last change, e.g. deleted at 5.0 and
      // modified at 5.0 goes, while an item edited after it was deleted stays.
      return when != null && when >= item.modified;
    }

    private void mergeFolder(Folder mine, Folder theirs) {
      // Folder attributes come from the newer side; the top folder keeps its own name, which the
      // file header carries.
      if (theirs.modified > mine.modified) {
        if (mine != this)
          mine.name = theirs.name;
        mine.imageIndex = theirs.imageIndex;
        mine.fields.assign(theirs.fields);
        mine.modified = theirs.modified;
      }
      for (Item their : theirs.items) {
        // Searches the whole database, not just this folder, so an item that the other copy holds
        // in another folder is merged where it is here rather than added twice.
        Item my = findById(their.id);
        if (my == null) {
          if (!isDeleted(their))
            try {
              // The JSON round trip makes a deep copy with its own parent links, so the other
              // copy's tree is left as it was.
              mine.items.addItem(loadItem(storeItem(their)));
            } catch (JSONException e) {
              throw new IllegalStateException(e);
            }
        } else if (my instanceof Folder && their instanceof Folder)
          mergeFolder((Folder) my, (Folder) their);
        else if (my instanceof Record && their instanceof Record && their.modified > my.modified) {
          ((Record) my).values.clear();
          ((Record) my).values.putAll(((Record) their).values);
          my.imageIndex = their.imageIndex;
          my.modified = their.modified;
        }
      }
    }

    private void removeDeleted(Folder folder) {
      // Removes before recursing, so a deleted folder's contents go with it without being visited.
      folder.items.removeIf(this::isDeleted);
      for (Item item : folder.items)
        if (item instanceof Folder)
          removeDeleted((Folder) item);
    }

    /** Reads the header of a database file: id, name and description, without opening it. */
    public static Base readHeader(File file) throws IOException {
      // A header-only Base: items, fields and users stay empty and active stays false.
      Base base = new Base();
      base.fileName = file.getPath();
      try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
        base.readHeader(in);
      }
      return base;
    }

    private byte[] readHeader(DataInputStream in) throws IOException {
      byte[] magic = new byte[MAGIC.length];
      in.readFully(magic);
      if (!java.util.Arrays.equals(magic, MAGIC))
        throw new IOException("Not a database file: " + fileName);
      // DataInputStream reads the length as a four-byte big-endian int, matching writeInt in save.
      byte[] header = new byte[in.readInt()];
      in.readFully(header);
      try {
        JSONObject h = new JSONObject(new String(header, StandardCharsets.UTF_8));
        id = h.getString("id");
        name = h.getString("name");
        description = h.optString("description");
        lastSync = h.optDouble("lastSync", 0);
      } catch (JSONException e) {
        throw new IOException(e);
      }
      // The raw header bytes go back so that open feeds exactly these to GCM as associated data;
      // any change to them fails decryption.
      return header;
    }

    /** Opens the file with the password; the content is decrypted with a key derived from it. */
    public void open(String pwd) throws IOException, WrongPasswordException {
      JSONObject content;
      try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
        byte[] header = readHeader(in);
        // After the header come a 16-byte salt and a 12-byte IV; the rest of the file is
        // ciphertext with the 128-bit tag at its end.
        byte[] salt = new byte[16], iv = new byte[12];
        in.readFully(salt);
        in.readFully(iv);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
          data.write(buf, 0, n);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, pwd, salt, iv);
        cipher.updateAAD(header);
        // doFinal checks the tag, so a wrong password and any changed byte of header or content
        // both raise AEADBadTagException.
        content = new JSONObject(new String(cipher.doFinal(data.toByteArray()), StandardCharsets.UTF_8));
        load(content);
      } catch (AEADBadTagException e) {
        throw new WrongPasswordException();
      } catch (GeneralSecurityException | JSONException e) {
        throw new IOException(e);
      }
      // These fields change only after decryption and load both succeeded.
      password = pwd;
      active = true;
      modified = false;
      loadCount++;
    }

    /** Writes the database to its file, encrypted with its password. */
    public void save() throws IOException {
      try {
        byte[] header = new JSONObject().put("id", id).put("name", name).put("description", description)
            .put("lastSync", lastSync).toString().getBytes(StandardCharsets.UTF_8);
        // A new salt and IV on every save, so the key and IV pair differs each time GCM encrypts.
        byte[] salt = new byte[16], iv = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, salt, iv);
        cipher.updateAAD(header);
        byte[] data = cipher.doFinal(store().toString().getBytes(StandardCharsets.UTF_8));
        File file = new File(fileName);
        // Writes a .tmp file next to the database and renames it over the old one, so the old file
        // stays as it was if writing stops partway.
        File tmp = new File(fileName + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
          out.write(MAGIC);
          out.writeInt(header.length);
          out.write(header);
          out.write(salt);
          out.write(iv);
          out.write(data);
        }
        if (!tmp.renameTo(file))
          throw new IOException("Cannot write " + fileName);
      } catch (GeneralSecurityException | JSONException e) {
        throw new IOException(e);
      }
      modified = false;
    }

    /** Forgets the content; the header stays for the list. */
    public void close() {
      // The header fields id, name, description, fileName and lastSync stay, so the database can
      // still be listed and opened again.
      items.clear();
      fields.clear();
      users.clear();
      deleted.clear();
      curUser = null;
      password = "";
      active = false;
      modified = false;
    }

    private static Cipher cipher(int mode, String pwd, byte[] salt, byte[] iv) throws GeneralSecurityException {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // 128 is the tag length in bits, matching the tag that open checks.
      cipher.init(mode, new SecretKeySpec(deriveKey(pwd, salt), "AES"), new GCMParameterSpec(128, iv));
      return cipher;
    }

    JSONObject store() throws JSONException {
      JSONObject o = storeFolder(this);
      // The top folder is stored like any folder, plus the keys only a database has.
      o.put("description", description).put("cloud", cloudProvider).put("requireLogon", requireLogon);
      JSONArray u = new JSONArray();
      for (User user : users)
        u.put(new JSONObject().put("id", user.id).put("name", user.name).put("salt", user.salt)
            .put("hash", user.passwordHash).put("rights", user.rights).put("enabled", user.enabled));
      o.put("users", u);
      JSONObject d = new JSONObject();
      for (Map.Entry<String, Double> e : deleted.entrySet())
        d.put(e.getKey(), e.getValue());
      return o.put("deleted", d);
    }

    void load(JSONObject o) throws JSONException {
      items.clear();
      users.clear();
      deleted.clear();
      loadFolder(this, o);
      description = o.optString("description");
      cloudProvider = o.optString("cloud");
      requireLogon = o.optBoolean("requireLogon");
      JSONArray u = o.optJSONArray("users");
      // A missing users array leaves the database with no users.
      for (int i = 0; u != null && i < u.length(); i++) {
        JSONObject j = u.getJSONObject(i);
        User user = new User();
        user.id = j.getString("id");
        user.name = j.getString("name");
        user.salt = j.getString("salt");
        user.passwordHash = j.getString("hash");
        user.rights = j.getString("rights");
        user.enabled = j.getBoolean("enabled");
        users.add(user);
      }
      JSONObject d = o.optJSONObject("deleted");
      if (d != null)
        for (java.util.Iterator<String> it = d.keys(); it.hasNext(); ) {
          String key = it.next();
          deleted.put(key, d.getDouble(key));
        }
    }

    static JSONObject storeItem(Item item) throws JSONException {
      // loadItem tells the two apart by the "values" key, which only records carry.
      return item instanceof Folder ? storeFolder((Folder) item) : storeRecord((Record) item);
    }

    static JSONObject storeFolder(Folder f) throws JSONException {
      JSONObject o = new JSONObject().put("id", f.id).put("name", f.name).put("image", f.imageIndex)
          .put("modified", f.modified).put("title", f.fields.titleId);
      o.put("categories", new JSONArray(f.fields.categories));
      JSONArray fields = new JSONArray();
      for (Field fd : f.fields)
        fields.put(new JSONObject().put("id", fd.id).put("name", fd.name).put("type", fd.type)
            .put("sub", fd.subType).put("cat", fd.category).put("pos", fd.position)
            .put("epos", fd.editorPosition).put("default", fd.defaultValue).put("descr", fd.description)
            .put("dic", fd.dicValues));
      o.put("fields", fields);
      JSONArray items = new JSONArray();
      for (Item item : f.items)
        items.put(storeItem(item));
      return o.put("items", items);
    }

    static JSONObject storeRecord(Record r) throws JSONException {
      JSONObject values = new JSONObject();
      for (Map.Entry<Integer, String> e : r.values.entrySet())
        values.put(e.getKey().toString(), e.getValue());
      return new JSONObject().put("id", r.id).put("image", r.imageIndex).put("modified", r.modified)
          .put("values", values);
    }

    static Item loadItem(JSONObject o) throws JSONException {
      if (o.has("values")) {
        Record r = new Record();
        r.id = o.getString("id");
        r.imageIndex = o.getInt("image");
        r.modified = o.getDouble("modified");
        JSONObject values = o.getJSONObject("values");
        for (java.util.Iterator<String> it = values.keys(); it.hasNext(); ) {
          String key = it.next();
          r.values.put(Integer.parseInt(key), values.getString(key));
        }
        return r;
      }
      Folder f = new Folder();
      loadFolder(f, o);
      return f;
    }

    static void loadFolder(Folder f, JSONObject o) throws JSONException {
      f.id = o.getString("id");
      f.name = o.getString("name");
      f.imageIndex = o.getInt("image");
      f.modified = o.getDouble("modified");
      f.fields.clear();
      f.fields.categories.clear();
      JSONArray cats = o.getJSONArray("categories");
      for (int i = 0; i < cats.length(); i++)
        f.fields.categories.add(cats.getString(i));
      JSONArray fields = o.getJSONArray("fields");
      for (int i = 0; i < fields.length(); i++) {
        JSONObject j = fields.getJSONObject(i);
        // add sets the parent link and a provisional id, which the stored id then replaces so that
        // record values keyed by it still match.
        Field fd = f.fields.add(j.getString("name"), (short) j.getInt("type"), (short) j.getInt("sub"),
            (short) j.getInt("cat"));
        fd.id = j.getInt("id");
        fd.position = j.getInt("pos");
        fd.editorPosition = j.getInt("epos");
        fd.defaultValue = j.getString("default");
        fd.description = j.getString("descr");
        fd.dicValues = j.getString("dic");
      }
      f.fields.titleId = o.getInt("title");
      f.items.clear();
      JSONArray items = o.getJSONArray("items");
      for (int i = 0; i < items.length(); i++)
        f.items.addItem(loadItem(items.getJSONObject(i)));
    }
  }

  static byte[] deriveKey(String password, byte[] salt) throws GeneralSecurityException {
    // PBKDF2 with HMAC-SHA256, 20000 iterations and 256 bits of output, used both as the AES-256
    // key and as a user's password hash.
    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, Base.ITERATIONS, 256);
    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
  }

  /** The first of the items that passes the test, null for none. */
  static <T> T first(Iterable<T> items, java.util.function.Predicate<T> test) {
    for (T item : items)
      if (test.test(item))
        return item;
    return null;
  }

  static Item item(system.PascalObject w) { return system.obj(w); }
  static Folder folder(system.PascalObject w) { return system.obj(w); }
  static Record record(system.PascalObject w) { return system.obj(w); }
  static Base base(system.PascalObject w) { return system.obj(w); }
  static Field field(system.PascalObject w) { return system.obj(w); }
  static FieldsList fields(system.PascalObject w) { return system.obj(w); }

  /** Text that search compares: lower case when the case is ignored. */
  static String fold(String s, boolean ignoreCase) {
    // Locale.ROOT makes the folding independent of the device language, such as Turkish rules for
    // i.
    return ignoreCase ? s.toLowerCase(Locale.ROOT) : s;
  }
}
