package com.ixmemex.evlador.refertofriend;

/**
 * POJO for server response
 */
public class ResponseData {
    /**
     * Null counts as failure in sendInvitation.
     */
    Boolean success;
    String error;
}
