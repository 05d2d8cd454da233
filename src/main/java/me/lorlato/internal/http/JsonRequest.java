/*
 * Request that expects a JSON content type, parses the body into a JSONObject on the delivering
 * thread, and gives the callback that object instead of the raw bytes.
 */
package me.lorlato.internal.http;

import java.util.ArrayList;

import me.lorlato.internal.util.JsonParser;

import org.json.JSONObject;

public class JsonRequest extends ValidatedRequest {

  public JSONObject json;

  public JsonRequest(String method, String uri) {
    super(method, uri);
    ArrayList<String> expectedContentTypes = new ArrayList<String>();
    // The Content-Type's media type, without parameters, must equal one of these strings exactly.
    expectedContentTypes.add("application/json");
    expectedContentTypes.add("text/json");
    expectedContentTypes.add("text/javascript");
    setExpectedContentTypes(expectedContentTypes);
  }

  @Override
  public void setCallback(final ResponseCallback callback) {
    // A null callback is passed on as it is. Otherwise the wrapper is an ErrorCallback, so
    // ValidatedRequest sends errors to onError, and they reach the caller only if the caller also
    // implements ErrorCallback.
    super.setCallback(callback == null ? callback : new ValidatedRequest.ErrorCallback() {

      @Override
      public void onError(HttpRequest request, Exception e) {
        if (callback instanceof ValidatedRequest.ErrorCallback) {
          ((ValidatedRequest.ErrorCallback) callback).onError(request, e);
        }
      }

      @Override
      public void onResponse(HttpRequest request, Object response) {
        callback.onResponse(request, JsonRequest.this.getJson());
      }

    });
  }

  @Override
  protected void deliverResult() {
    // getError also runs validation here, so parsing is skipped when validation or transport has
    // failed, and a parse failure becomes the error.
    if (getError() == null) {
      try {
        parseResponse();
      } catch (Exception e) {
        setError(e);
      }
    }
    super.deliverResult();
  }

  protected void parseResponse() throws Exception {
    this.json = JsonParser.parse(getResponseBody());
  }

  public JSONObject getJson() {
    return this.json;
  }

}
