/* Stand-in for the Facebook Android SDK (not built from here): only the members this project calls; a local sign-in/share stand-in, no network. */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String message;
    private final String to;
    private final String title;

    private GameRequestContent(String message, String to, String title) {
        this.message = message;
        this.to = to;
        this.title = title;
    }

    public String getMessage() { return message; }

    /** Comma-separated recipient ids, or null. */
    public String getTo() { return to; }

    public String getTitle() { return title; }

    public static class Builder {
        private String message;
        private String to;
        private String title;

        public Builder setMessage(String m) { message = m; return this; }

        public Builder setTo(String t) { to = t; return this; }

        public Builder setTitle(String t) { title = t; return this; }

        public GameRequestContent build() { return new GameRequestContent(message, to, title); }
    }
}
