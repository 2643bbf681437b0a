/*
 * Error outcome of a player query, carrying a numeric code and a message; its status is always
 * SHARKSCOPE_ERROR.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopePlayerQueryErrorResponse extends SharkScopePlayerQueryResponse {

  private final int code;
  private final String message;

  public SharkScopePlayerQueryErrorResponse(String message) {
    // The message-only form sets the code to -1.
    this(-1, message);
  }
  public SharkScopePlayerQueryErrorResponse(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return "SharkScopePlayerQueryErrorResponse{" +
            "code=" + code +
            ", message='" + message + '\'' +
            '}';
  }

  @Override
  public SharkScopePlayerStatus getStatus() {
    return SharkScopePlayerStatus.SHARKSCOPE_ERROR;
  }
}
