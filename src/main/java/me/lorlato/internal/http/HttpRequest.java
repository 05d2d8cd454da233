/*
 * Runs one HTTP call as a Runnable, usually on a worker thread: it sends the request line, headers
 * and optional body through HttpURLConnection, then stores the status, response headers and body
 * for later reading. run checks the state so each instance runs only once, stores the first
 * IOException in error instead of throwing it, and then calls finish to hand the result to the
 * callback. The Handler is bound to the thread that constructs the request, and deliverResult runs
 * on that thread, either directly or through a posted Runnable. Subclasses override deliverResult
 * and getError to parse or validate the result before the callback sees it.
 */
package me.lorlato.internal.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHeader;

public class HttpRequest implements Runnable {

  public interface ResponseCallback {
    public void onResponse(HttpRequest request, Object response);
  }

  public static enum State {
    READY, RUNNING, FINISHED
  }

  /**
   * Stores the method upper-cased, so post becomes POST, and sets the protocol to HTTP/1.1 when
   * none is given; the method must not be null.
   */
  private static class RequestLineImpl implements RequestLine {

    static final ProtocolVersion defaultVersion = new ProtocolVersion("HTTP", 1, 1);
    private String method;
    private String uri;
    private ProtocolVersion protocolVersion;

    public RequestLineImpl(String method, String uri) {
      this(method, uri, defaultVersion);
    }

    public RequestLineImpl(String method, String uri, ProtocolVersion protocolVersion) {
      setMethod(method);
      setUri(uri);
      setProtocolVersion(protocolVersion);
    }

    @Override
    public String getMethod() {
      return method;
    }

    public void setMethod(String method) {
      this.method = method.toUpperCase();
    }

    @Override
    public String getUri() {
      return uri;
    }

    public void setUri(String uri) {
      this.uri = uri;
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
      return protocolVersion;
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion) {
      this.protocolVersion = protocolVersion;
    }

    @Override
    public String toString() {
      // Builds the request line text, for example GET /path HTTP/1.1.
      return method + " " + uri + " " + protocolVersion;
    }

  }

  protected final RequestLineImpl requestLine;

  /**
   * Kept in insertion order; duplicate names are kept, and each entry is sent with
   * addRequestProperty.
   */
  protected final List<Header> headers;
  protected InputStream requestBody;
  protected OutputStream outputStream;

  /**
   * Filled from getHeaderFields only after the body has been read; it stays null if execution
   * failed before that.
   */
  Map<String, List<String>> responseHeaders;
  protected byte[] responseBody;
  int responseCode;

  protected ResponseCallback callback;

  /**
   * volatile, so other threads see the state that run writes on the worker thread.
   */
  protected volatile State state = State.READY;
  /**
   * Set by RequestQueue.enqueue; finish checks it and skips delivery when the task was cancelled.
   */
  Future<?> future;
  /**
   * Both timeouts are in milliseconds, so each of connect and read gets ten seconds.
   */
  protected int connectTimeout = 10000;
  protected int readTimeout = 10000;
  protected boolean closeConnection = false;
  /**
   * -1 means the length is unknown and selects chunked streaming when a request body is set; zero
   * or more selects fixed-length streaming.
   */
  protected int contentLength = -1;

  protected Exception error;

  /**
   * new Handler() binds to the constructing thread's Looper, so that thread must have one, and
   * results are delivered on it.
   */
  private final Handler handler = new Handler();

  public HttpRequest(String method, String uri) {
    this.requestLine = new RequestLineImpl(method, uri);
    this.headers = new LinkedList<Header>();
    this.outputStream = null;
  }

  public void setCallback(ResponseCallback callback) {
    this.callback = callback;
  }

  public void setCloseConnection(boolean close) {
    this.closeConnection = close;
  }

  public RequestLine getRequestLine() {
    return requestLine;
  }

  public String getUri() {
    return requestLine.getUri();
  }

  public void addHeader(String name, String value) {
    headers.add(new BasicHeader(name, value));
  }

  /**
   * Returns the value of the first header whose name matches exactly, case included, or null if
   * none matches.
   */
  public String getHeader(String name) {
    String result = null;
    if (headers != null) {
      for (Header header : headers) {
        if (header.getName().equals(name)) {
          result = header.getValue();
          break;
        }
      }
    }
    return result;
  }

  public void setContentLength(int contentLength) {
    this.contentLength = contentLength;
  }

  public void setRequestBody(InputStream requestBody) {
    this.requestBody = requestBody;
  }

  /**
   * Joins all values of one header with semicolons, so two Set-Cookie values a and b give a;b. The
   * name is first tried exactly as given.
   */
  public String getResponseHeader(String name) {
    String result = null;
    if (responseHeaders != null) {
      if (responseHeaders.containsKey(name)) {
        result = TextUtils.join(";", responseHeaders.get(name));
      } else if (responseHeaders.containsKey(name.toLowerCase())) { // fall back to the lower-case header name
        result = TextUtils.join(";", responseHeaders.get(name.toLowerCase()));
      }
    }
    return result;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public byte[] getResponseBody() {
    return responseBody;
  }

  public Exception getError() {
    return error;
  }

  public void setError(Exception error) {
    this.error = error;
  }



  // Runnable
  @Override
  public void run() {

    // READY skips the switch, so running the same object a second time throws
    // IllegalStateException and sends nothing.
    if (state != State.READY) {
      switch (state) {
        case RUNNING:
          throw new IllegalStateException("Cannot execute task: the task is already running.");
        case FINISHED:
          throw new IllegalStateException(
                  "Cannot execute task: the task has already been executed (a task can be executed only once)");
        default:
          break;
      }
    }

    // mark the task as running.
    state = State.RUNNING;

    // Only IOException is caught, and an error already set through setError is kept in its place.
    // Any other exception leaves run before finish, so no callback is made for it.
    try {
      // attempt to execute the request.
      this.execute();
    } catch (IOException e) {
      if (error == null) {
        error = e;
      }
    }

    finish();
  }

  private void execute() throws IOException {

    // A malformed URI throws MalformedURLException, which is an IOException, so it is stored in
    // error by run.
    URL url = new URL(getUri());
    HttpURLConnection con = (HttpURLConnection) url.openConnection();

    if (closeConnection) {
      con.setRequestProperty("Connection", "close");
    }

    con.setConnectTimeout(connectTimeout);
    con.setReadTimeout(readTimeout);

    IOException exception = null;

    // The streaming mode must be chosen before the connection opens; a chunk length of 0 makes the
    // connection use its default chunk size.
    if (requestBody != null) {
      con.setDoOutput(true);
      if (contentLength >= 0) {
        con.setFixedLengthStreamingMode(contentLength);
      } else {
        con.setChunkedStreamingMode(0);
      }
    }

    try {
      // An unsupported method throws ProtocolException, an IOException, so it is caught below like
      // any other I/O failure.
      con.setRequestMethod(requestLine.getMethod());
      for (Header header : headers) {
        String name = header.getName();
        String value = header.getValue();
        con.addRequestProperty(name, value);
      }

      if (requestBody != null) {
        try {
          // The caller's body stream is closed here even when writing fails.
          writeRequestBody(con, requestBody);
        } finally {
          requestBody.close();
        }
      }

      // Without a caller-supplied stream the body is buffered in memory and exposed through
      // getResponseBody. Otherwise the supplied stream receives the body and is closed, also when
      // the read fails, and responseBody stays null.
      if (outputStream == null) {
        ByteArrayOutputStream responseBodyBuffer = new ByteArrayOutputStream();
        readResponseBody(con, responseBodyBuffer);
        responseBody = responseBodyBuffer.toByteArray();
        responseBodyBuffer.close();
      } else {
        try {
          readResponseBody(con, outputStream);
        } finally {
          outputStream.close();
        }
      }

      // The status and headers are read after the body, so a failure while reading the body leaves
      // responseCode at 0 and responseHeaders null.
      responseCode = con.getResponseCode();
      responseHeaders = con.getHeaderFields();
    } catch (IOException e) {
      // Kept until finally has disconnected the connection, then rethrown to run.
      exception = e;
    } finally {
      // Close the http connection!
      con.disconnect();
    }

    if (exception != null) {
      throw exception;
    }
  }

  //------------------------------------------------------
  // Utility Methods to perform the request
  //------------------------------------------------------

  private void writeRequestBody(HttpURLConnection connection, InputStream inputStream) throws IOException {
    // Copies the body in 1 KB chunks until end of stream, then closes the connection's output
    // stream to finish the request body.
    OutputStream outputStream = connection.getOutputStream();
    int bytesRead = -1;
    byte[] buffer = new byte[1024];
    while ((bytesRead = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, bytesRead);
    }
    outputStream.close();
  }

  /**
   * When getInputStream throws, as it does for an error status, the error stream is read instead,
   * so error bodies are still captured; if both give nothing, the output stays empty.
   */
  private void readResponseBody(HttpURLConnection connection, OutputStream outputStream) throws IOException {
    InputStream inputStream = null;
    try {
      inputStream = connection.getInputStream();
    } catch (IOException e) {
      inputStream = connection.getErrorStream();
    }

    if (inputStream != null) {
      inputStream = new BufferedInputStream(inputStream);
      byte[] buffer = new byte[1024];
      int bytesRead = -1;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
      inputStream.close();
    }
  }

  /**
   * When the future is cancelled, nothing is delivered and the state stays RUNNING. Otherwise the
   * state becomes FINISHED and the result is delivered on the handler's thread, directly if this
   * call is already on it.
   */
  protected void finish() {
    if (future != null && future.isCancelled()) {
      return;
    } else {
      state = State.FINISHED;
      if (handler.getLooper().equals(Looper.myLooper())) {
        deliverResult();
      } else {
        handler.post(new Runnable() {

          @Override
          public void run() {
            HttpRequest.this.deliverResult();
          }

        });
      }
    }
  }

  /**
   * Passes the raw body bytes, which are null after a failure or when a caller's output stream
   * received the body.
   */
  protected void deliverResult() {
    if (callback != null) {
      callback.onResponse(this, getResponseBody());
    }
  }

}
