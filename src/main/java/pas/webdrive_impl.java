/*
 * Defines the drives that databases are synchronized with: an abstract drive type with a code and
 * a display name, an OAuth2 variant that owns the sign-in state, and a file store drive that talks
 * HTTP to a server. The file store drive takes its server address and saved tokens from
 * cloud.properties in the home folder it is given. connect must succeed before get, put or list
 * are useful, because every request carries the access token held in auth as a Bearer header.
 * Every request path is appended to baseUrl + "/files/", and connect writes the tokens back to the
 * same file after a refresh or a sign-in.
 */
package pas;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Core of unit webdrive: the cloud drives that databases are synchronized with.
 */
public class webdrive_impl
{
  public abstract static class WebDrive
  {
    static { system.registerClass(29, WebDrive.class); }

    public abstract String code();
    public abstract String name();
  }

  public abstract static class OAuth2Drive extends WebDrive
  {
    static { system.registerClass(31, OAuth2Drive.class); }

    /**
     * Shared sign-in state: the constructor fills in the tokens and endpoints, open reads
     * accessToken for each request, and saveSettings persists both tokens after connect changes
     * them.
     */
    public final oauth2_impl.OAuth2 auth = new oauth2_impl.OAuth2();

    /** The sign-in page can show inside the app: its redirect comes back to the core directly. */
    public boolean canEmbedAuth() {
      return true;
    }
  }

  /** A file in a drive's folder. */
  public static class FileInfo
  {
    public String name;
  }

  /**
   * The drive of the cloud file store. Its address is the setting "url" of cloud.properties in
   * the app's home folder, which points at this machine; the tokens of the sign-in are kept there.
   */
  public static class FileStoreDrive extends OAuth2Drive
  {
    public static final String CODE = "filestore";
    public static final String NAME = "File Store";
    public static final String FOLDER = "PasswordManager/";
    /**
     * Read once by the constructor and rewritten in full by saveSettings.
     */
    private final File settingsFile;
    public final String baseUrl;

    /**
     * A missing or unreadable settings file leaves p empty, so every value falls back to its
     * default. An empty access token makes connect skip the first probe and go straight to a
     * refresh.
     */
    public FileStoreDrive(String homeDir) {
      settingsFile = new File(homeDir, "cloud.properties");
      Properties p = new Properties();
      try (InputStream in = new FileInputStream(settingsFile)) {
        p.load(in);
      } catch (IOException e) {
        // no settings yet: the defaults
      }
      baseUrl = p.getProperty("url", "http://127.0.0.1:8765");
      auth.accessToken = p.getProperty("token", "");
      auth.refreshToken = p.getProperty("refresh", "");
      auth.authUrl = baseUrl + "/oauth/authorize";
      auth.cmdToken = baseUrl + "/oauth/token";
    }

    public String code() { return CODE; }
    public String name() { return NAME; }

    /**
     * Builds a fresh Properties, so the file keeps only url, token and refresh, and any other keys
     * that were in it are dropped.
     */
    private void saveSettings() throws IOException {
      Properties p = new Properties();
      p.setProperty("url", baseUrl);
      p.setProperty("token", auth.accessToken);
      p.setProperty("refresh", auth.refreshToken);
      try (FileOutputStream out = new FileOutputStream(settingsFile)) {
        p.store(out, "cloud drive");
      }
    }

    /** Signs in when the drive has no valid token: the sign-in address goes to the user's browser. */
    public void connect(pwdbasewebsync_impl.WebSync sync) throws IOException {
      // Tries up to three steps in order: the stored token, a refreshed token, then a browser
      // sign-in. A probe of FOLDER counts as rejected only on 401, so a 404 or 500 still counts as
      // connected and ends here without saving.
      if (!auth.accessToken.isEmpty() && status(FOLDER) != 401)
        return;
      // Settings are saved only when the refreshed token also passes the probe; otherwise the code
      // falls through to a full sign-in.
      if (auth.getNewAccessToken() && status(FOLDER) != 401) {
        saveSettings();
        return;
      }
      String url = auth.startAuthorization();
      // If the app cannot show the page, the sign-in is abandoned with an IOException before any
      // wait for a code.
      if (!sync.openAuthUrl(this, url))
        throw new IOException("The sign-in page could not be opened.");
      // On failure, auth.lastError becomes the exception text. On success, the new token is saved
      // and endConnect is called without another probe.
      if (!auth.waitForCode())
        throw new IOException(auth.lastError);
      saveSettings();
      sync.endConnect(this);
    }

    /**
     * The request is not sent yet: the first getResponseCode or getOutputStream sends it. The path
     * is not URL-encoded, so "PasswordManager/" becomes baseUrl/files/PasswordManager/. The
     * connect timeout is 10 s and the read timeout is 30 s.
     */
    private HttpURLConnection open(String method, String path) throws IOException {
      HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/files/" + path).openConnection();
      c.setRequestMethod(method);
      c.setRequestProperty("Authorization", "Bearer " + auth.accessToken);
      c.setConnectTimeout(10000);
      c.setReadTimeout(30000);
      return c;
    }

    /**
     * Only the status code is used; the connection is dropped without reading a body.
     */
    private int status(String path) throws IOException {
      HttpURLConnection c = open("GET", path);
      int code = c.getResponseCode();
      c.disconnect();
      return code;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw failure(...). For
     * example: "File Store refused to read a.pmx (403)."
     */
    private static IOException failure(HttpURLConnection c, String what) throws IOException {
      return new IOException(NAME + " refused to " + what + " (" + c.getResponseCode() + ").");
    }

    /** The file's content, null when there is no such file. */
    public byte[] get(String path) throws IOException {
      // A 404 is the one non-200 code that is not an error, so a missing file gives null. The
      // whole body is read into memory.
      HttpURLConnection c = open("GET", path);
      if (c.getResponseCode() == 404)
        return null;
      if (c.getResponseCode() != 200)
        throw failure(c, "read " + path);
      try (InputStream in = c.getInputStream()) {
        return oauth2_impl.OAuth2.readAll(in);
      }
    }

    public void put(String path, byte[] data) throws IOException {
      // The body is written before getResponseCode, which completes the request. Any 2xx status,
      // such as 201 or 204, counts as success.
      HttpURLConnection c = open("PUT", path);
      c.setDoOutput(true);
      c.getOutputStream().write(data);
      if (c.getResponseCode() / 100 != 2)
        throw failure(c, "write " + path);
      c.disconnect();
    }

    public List<FileInfo> list(String folder) throws IOException {
      // Expects a JSON array of objects, each with a boolean "folder" and a string "name", decoded
      // as UTF-8. Entries marked as folders are skipped. A missing key or malformed JSON raises a
      // JSONException, which is rethrown as an IOException.
      HttpURLConnection c = open("GET", folder);
      if (c.getResponseCode() != 200)
        throw failure(c, "list " + folder);
      List<FileInfo> files = new ArrayList<>();
      try (InputStream in = c.getInputStream()) {
        JSONArray a = new JSONArray(new String(oauth2_impl.OAuth2.readAll(in), "UTF-8"));
        for (int i = 0; i < a.length(); i++) {
          if (a.getJSONObject(i).getBoolean("folder"))
            continue;
          FileInfo f = new FileInfo();
          f.name = a.getJSONObject(i).getString("name");
          files.add(f);
        }
      } catch (JSONException e) {
        throw new IOException(e);
      }
      return files;
    }
  }
}
