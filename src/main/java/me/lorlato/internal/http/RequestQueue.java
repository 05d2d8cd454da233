/*
 * Runs HttpRequests on a pool of four threads with an unbounded queue, and adds its default
 * headers to each request before submitting it.
 */
package me.lorlato.internal.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {

  private final ThreadPoolExecutor executor;
  private final Map<String, String> headers;

  public RequestQueue() {
    this.executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    try {
      // Called through reflection so that core threads can exit after the ten-second keep-alive;
      // if the call fails, the exception is ignored and the threads stay alive.
      ThreadPoolExecutor.class.getMethod("allowCoreThreadTimeOut", boolean.class)
              .invoke(executor, true);
    } catch (Exception e) { }
    this.headers = new HashMap<String, String>();
  }

  public void enqueue(HttpRequest request) {
    for (String name : headers.keySet()) {
      String value = headers.get(name);
      request.addHeader(name, value);
    }
    // finish reads this Future to detect cancellation.
    request.future = executor.submit(request);
  }

}
