/*
 * Immutable message for the user, tagged as information or warning, with a caption and detail
 * text.
 */
package com.ixmemex.evlador.event;

import java.util.Objects;

public final class UserMessageEvent {

    public enum Kind {
        INFORMATION,
        WARNING
    }

    private final Kind kind;
    private final String message;
    private final String caption;
    private final String detail;

    /**
     * Private so instances come only from the two factories, which fix the kind. All four values
     * must be non-null, or requireNonNull throws NullPointerException.
     */
    private UserMessageEvent(Kind kind, String message, String caption, String detail) {
        this.kind = Objects.requireNonNull(kind);
        this.message = Objects.requireNonNull(message);
        this.caption = Objects.requireNonNull(caption);
        this.detail = Objects.requireNonNull(detail);
    }

    public static UserMessageEvent information(String message, String caption, String detail) {
        return new UserMessageEvent(Kind.INFORMATION, message, caption, detail);
    }

    public static UserMessageEvent warning(String message, String caption, String detail) {
        return new UserMessageEvent(Kind.WARNING, message, caption, detail);
    }

    public Kind getKind() {
        return kind;
    }

    public String getMessage() {
        return message;
    }

    public String getCaption() {
        return caption;
    }

    public String getDetail() {
        return detail;
    }

}
