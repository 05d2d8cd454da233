package me.lorlato.internal.util;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

  /**
   * Reads the bytes as UTF-8 JSON text. Text that does not start with a JSON object throws.
   */
  public static JSONObject parse(byte[] data) throws JSONException {
    return new JSONObject(new String(data, StandardCharsets.UTF_8));
  }

}
