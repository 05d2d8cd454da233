/*
 * Runs HttpRequest and JsonRequest through a RequestQueue against a small HTTP server on the
 * loopback address, and checks what their callbacks receive. The server thread starts before each
 * test and is closed after it, and it answers one request per connection. run() sets an Outcome as
 * the callback and enqueues the request. It then polls every 10 ms, idling the main looper each
 * time so that posted callbacks run, until a callback records its thread or 500 polls pass.
 */
package me.lorlato.internal.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
  private ServerSocket server;
  /**
   * JUnit makes a new instance for each test, so each test gets its own queue.
   */
  private final RequestQueue queue = new RequestQueue();

  /** What a request's callback got, and on which thread. */
  private static class Outcome implements ValidatedRequest.ErrorCallback {
    /**
     * The fields are volatile so that run()'s polling sees a write made on any thread.
     */
    volatile Object response;
    volatile Exception error;
    volatile Thread thread;

    @Override
    public void onResponse(HttpRequest request, Object response) {
      this.response = response;
      thread = Thread.currentThread();
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
      error = e;
      thread = Thread.currentThread();
    }
  }

  /**
   * A small HTTP/1.1 server on 127.0.0.1. /json, /charset, /html and /broken give fixed replies;
   * /echo answers 201 with the request's body and how its length was sent.
   */
  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system choose a free port, which url() reads back; the socket is bound to
    // loopback only.
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(new Runnable() {
      public void run() {
        try {
          // The loop runs until stopServer closes the socket; accept then throws, and the empty
          // catch ends the thread.
          while (true) {
            // try-with-resources closes each connection after one answer, which matches the
            // Connection: close reply.
            try (Socket socket = server.accept()) {
              answer(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            }
          }
        } catch (IOException closed) {
        }
      }
    });
    // Being a daemon, a thread left blocked in accept cannot keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  @SuppressWarnings("deprecation")
  private static void answer(DataInputStream in, OutputStream out) throws IOException {
    // The path is the request line's second word, e.g. "GET /json HTTP/1.1" gives "/json".
    String path = in.readLine().split(" ")[1];
    int length = -1;
    boolean chunked = false;
    // Header lines are read up to the blank line, and header names are matched without regard to
    // case.
    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
      if (line.toLowerCase().startsWith("content-length:")) {
        // substring(15) skips the 15 characters of "content-length:".
        length = Integer.parseInt(line.substring(15).trim());
      }
      chunked |= line.equalsIgnoreCase("transfer-encoding: chunked");
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // A body with a Content-Length is read exactly. A chunked body is read chunk by chunk, each as
    // a hex size line, the data and its line end. Reading stops at a size of 0, and the final
    // blank line is then consumed.
    if (length >= 0) {
      body.write(in.readNBytes(length));
    } else if (chunked) {
      for (int chunk = Integer.parseInt(in.readLine().trim(), 16); chunk > 0;
          chunk = Integer.parseInt(in.readLine().trim(), 16)) {
        body.write(in.readNBytes(chunk));
        in.readLine();
      }
      in.readLine();
    }
    // The defaults give the /json reply; /broken keeps the JSON type but cuts the object off in
    // the middle of a value.
    String status = "200 OK";
    String type = "application/json";
    String reply = "{\"level\": 3}";
    String sent = "";
    if (path.equals("/html")) {
      type = "text/html";
    } else if (path.equals("/charset")) {
      type = "application/json; charset=utf-8";
    } else if (path.equals("/broken")) {
      reply = "{\"level\": ";
    } else if (path.equals("/echo")) {
      status = "201 Created";
      type = "text/plain";
      reply = body.toString("UTF-8");
      // X-Sent-Length reports how the request framed its body: the Content-Length value,
      // "chunked", or -1 when neither header came.
      sent = "X-Sent-Length: " + (chunked ? "chunked" : String.valueOf(length)) + "\r\n";
    }
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    // Content-Length counts UTF-8 bytes, not characters.
    out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\n" + sent + "Content-Length: "
        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    out.write(bytes);
    out.flush();
  }

  @After
  public void stopServer() throws IOException {
    server.close();
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getLocalPort() + path;
  }

  private Outcome run(HttpRequest request) throws InterruptedException {
    Outcome outcome = new Outcome();
    request.setCallback(outcome);
    queue.enqueue(request);
    // The loop stops as soon as either callback has set thread, or after 500 polls; a request that
    // never calls back leaves the Outcome empty.
    for (int i = 0; i < 500 && outcome.thread == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return outcome;
  }

  @Test
  public void jsonRequestDeliversTheParsedObjectOnItsOwnThread() throws Exception {
    Outcome outcome = run(new JsonRequest("get", url("/json")));
    // The callback ran on the test's own thread, the one on which run() idles the main looper.
    assertSame(Thread.currentThread(), outcome.thread);
    assertEquals(3, ((JSONObject) outcome.response).getInt("level"));
    // A charset parameter after the media type is still JSON.
    Object charset = run(new JsonRequest("GET", url("/charset"))).response;
    assertEquals(3, ((JSONObject) charset).getInt("level"));
  }

  @Test
  public void jsonRequestReportsAnotherContentTypeOrBadJsonAsErrors() throws Exception {
    Exception error = run(new JsonRequest("GET", url("/html"))).error;
    assertTrue(error instanceof ValidationException);
    // The message lists the accepted JSON types in order, followed by the type the server sent.
    assertEquals("Expected Content-Type [application/json, text/json, text/javascript], got text/html",
        error.getMessage());

    // The JSON content type passes the check, so the cut-off body fails while parsing, giving a
    // JSONException rather than a ValidationException.
    assertTrue(run(new JsonRequest("GET", url("/broken"))).error instanceof JSONException);
  }

  @Test
  public void plainRequestGetsBodyStatusAndHeaders() throws Exception {
    HttpRequest request = new HttpRequest("GET", url("/json"));
    Outcome outcome = run(request);
    // A plain HttpRequest hands back the raw body bytes; status and headers are read from the
    // request itself once it has finished.
    assertEquals("{\"level\": 3}", new String((byte[]) outcome.response, StandardCharsets.UTF_8));
    assertEquals(200, request.getResponseCode());
    assertEquals("application/json", request.getResponseHeader("Content-Type"));
  }

  @Test
  public void requestBodyIsSentWithItsLengthKnownOrUnknown() throws Exception {
    byte[] body = "moves=12".getBytes(StandardCharsets.UTF_8);
    HttpRequest known = new HttpRequest("POST", url("/echo"));
    known.setRequestBody(new ByteArrayInputStream(body));
    // With setContentLength the body goes out with a length of 8, the byte count of "moves=12";
    // the second request, which has no length set, sends it chunked.
    known.setContentLength(body.length);
    assertEquals("moves=12", new String((byte[]) run(known).response, StandardCharsets.UTF_8));
    assertEquals(201, known.getResponseCode());
    assertEquals("8", known.getResponseHeader("X-Sent-Length"));

    HttpRequest unknown = new HttpRequest("POST", url("/echo"));
    unknown.setRequestBody(new ByteArrayInputStream(body));
    assertEquals("moves=12", new String((byte[]) run(unknown).response, StandardCharsets.UTF_8));
    assertEquals("chunked", unknown.getResponseHeader("X-Sent-Length"));
  }

  @Test(expected = IllegalStateException.class)
  public void requestRunsOnlyOnce() throws Exception {
    HttpRequest request = new HttpRequest("GET", url("/json"));
    run(request);
    // The queue has already run this request, so running it a second time throws the
    // IllegalStateException that the test expects.
    request.run();
  }
}
