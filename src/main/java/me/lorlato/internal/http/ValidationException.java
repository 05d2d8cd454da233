package me.lorlato.internal.http;

/**
 * Thrown when a response does not have the status code or Content-Type a ValidatedRequest expects.
 */
public class ValidationException extends Exception {

  public ValidationException(String message) {
    super(message);
  }

}
