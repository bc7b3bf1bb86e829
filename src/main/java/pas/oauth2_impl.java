/*
 * Runs an authorization-code sign-in through a one-shot loopback HTTP listener. startAuthorization
 * must come first: it opens the listening socket, whose port goes into the redirect URI, and
 * returns the address for the browser. waitForCode then polls that socket until the browser brings
 * a code or cancel is called, answers the browser and posts the code to the token endpoint.
 * getNewAccessToken reuses the same token exchange with the stored refresh token, and both paths
 * update accessToken, refreshToken and lastError.
 */
package pas;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Core of unit oauth2: the OAuth2 sign-in of a drive. The sign-in page redirects the browser to
 * a redirect address on this machine, where the core takes the code back and trades it for tokens.
 */
public class oauth2_impl
{
  public static class OAuth2
  {
    public String authUrl = "";
    public String cmdToken = "";
    public String clientId = "pwdmgr";
    public String accessToken = "";
    public String refreshToken = "";
    public String resultURI = "";
    public String lastError = "";
    /**
     * Written by cancel and read by the waitForCode loop; volatile so that a write from another
     * thread is seen by the loop.
     */
    private volatile boolean cancelled;
    private ServerSocket redirect;

    /** Opens the redirect receiver and answers the sign-in address for the browser. */
    public String startAuthorization() throws IOException {
      cancelled = false;
      // Port 0 lets the system pick any free port, and the backlog is one; binding to the loopback
      // address keeps the listener off external networks.
      redirect = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      // The 200 ms accept timeout is what lets waitForCode notice a cancel: each timeout ends one
      // accept, and the loop checks the flag again.
      redirect.setSoTimeout(200);
      return authUrl + "?response_type=code&client_id=" + clientId + "&redirect_uri="
          + URLEncoder.encode(redirectUri(), "UTF-8") + "&state=" + UUID.randomUUID();
    }

    private String redirectUri() {
      return "http://127.0.0.1:" + redirect.getLocalPort() + "/";
    }

    public void cancel() {
      cancelled = true;
    }

    /** Waits for the browser to come back with the code; false when cancelled or refused. */
    public boolean waitForCode() throws IOException {
      try {
        while (!cancelled) {
          // Each connection is answered and closed; a request without a code parameter gets
          // "Sign-in failed." and the loop goes on listening for another.
          try (Socket s = redirect.accept()) {
            String request = readLine(s.getInputStream());
            String code = parameter(request, "code");
            String answer = code != null ? "Signed in. You can go back to the app." : "Sign-in failed.";
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n" + answer)
                .getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The token request must repeat the redirect_uri of the authorization request;
            // redirectUri rebuilds it from the port of the still-open socket.
            if (code != null)
              return tokens("grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8")
                  + "&redirect_uri=" + URLEncoder.encode(redirectUri(), "UTF-8"));
          } catch (SocketTimeoutException e) {
            // look at cancelled again
          }
        }
        lastError = "The sign-in was cancelled.";
        return false;
      } finally {
        // The listener closes on every way out, whether code, cancel or exception, so each further
        // waitForCode needs a new startAuthorization first.
        redirect.close();
      }
    }

    /** A new access token from the refresh token; false when there is none or it is refused. */
    public boolean getNewAccessToken() throws IOException {
      // With an empty refresh token no request is made and lastError keeps its earlier text.
      return !refreshToken.isEmpty()
          && tokens("grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8"));
    }

    private boolean tokens(String form) throws IOException {
      HttpURLConnection c = (HttpURLConnection) new URL(cmdToken).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
      // Any status other than 200 fails with that status in lastError; the response body is not
      // read.
      if (c.getResponseCode() != 200) {
        lastError = "The sign-in was refused (" + c.getResponseCode() + ").";
        return false;
      }
      try (InputStream in = c.getInputStream()) {
        JSONObject o = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        accessToken = o.getString("access_token");
        // The server may leave out a new refresh token; the earlier one is then kept.
        refreshToken = o.optString("refresh_token", refreshToken);
        return true;
      } catch (JSONException e) {
        // A body that is not JSON or has no access_token surfaces as an IOException, the same as a
        // network failure.
        throw new IOException(e);
      }
    }

    /**
     * Works on the request line, e.g. "GET /?code=ab%20c&state=x HTTP/1.1": the query runs from
     * after '?' to the last space, the pairs split on '&', and "code" decodes to "ab c". The
     * result is null when the line has no query or no such name.
     */
    private static String parameter(String requestLine, String name) throws IOException {
      int q = requestLine.indexOf('?');
      int end = requestLine.lastIndexOf(' ');
      if (q < 0 || end < q)
        return null;
      for (String pair : requestLine.substring(q + 1, end).split("&"))
        if (pair.startsWith(name + "="))
          return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
      return null;
    }

    private static String readLine(InputStream in) throws IOException {
      StringBuilder b = new StringBuilder();
      // Reads until LF or the end of the stream and drops CR; each byte becomes one char, which
      // suits the ASCII text of a request line.
      for (int c; (c = in.read()) >= 0 && c != '\n'; )
        if (c != '\r')
          b.append((char) c);
      return b.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      // read answers -1 at the end of the stream; the loop also stops on 0, which a blocking
      // stream returns only for an empty buffer.
      for (int n; (n = in.read(buf)) > 0; )
        out.write(buf, 0, n);
      return out.toByteArray();
    }
  }
}
