package net.pelnonor.komutta2.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Encapsulates query result (success or failure) and provides details of whatever object is
 * returned (if any).
 * Represents the resource state by using the status associated with each response.
 */
public class Resource<T> {
  /**
   * LOADING and ERROR may still carry data, such as earlier values. SUCCESS always carries data
   * and never has a message.
   */
  public enum Status {SUCCESS, ERROR, LOADING}

  @NonNull
  public final Status status;
  @Nullable
  public final T data;
  @Nullable
  public final String message;

  /**
   * Private, so instances come only from the three factories below.
   */
  private Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
    this.status = status;
    this.data = data;
    this.message = message;
  }

  public static <T> Resource<T> success(@NonNull T data) {
    return new Resource<>(Status.SUCCESS, data, null);
  }

  /**
   * The message is not annotated nullable, but any data passed in is kept next to it.
   */
  public static <T> Resource<T> error(String message,
      @Nullable T data) {
    return new Resource<>(Status.ERROR, data, message);
  }

  public static <T> Resource<T> loading(@Nullable T data) {
    return new Resource<>(Status.LOADING, data, null);
  }
}
