package com.sydelio.sydelio.util;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

/**
 * Text with url
 */
public class LinkedText {
    private String title = "";
    private String url = "";
    private String message = "";

    /**
     * Only text is scanned for links. If none is found, title, url and message all stay empty.
     */
    public LinkedText(String subject, String text) {
        subject = subject == null ? "" : subject;
        text = text == null ? "" : text;

        SpannableString ss = new SpannableString(text);
        Linkify.addLinks(ss, Linkify.ALL);
        URLSpan[] URLs = ss.getSpans(0, ss.length(), URLSpan.class);

        if (URLs.length != 0) {
            URLSpan urlSpan = URLs[0];
            // Every occurrence of the link text is removed, not just the first.
            String message = text.replace(URLs[0].getURL(), "");

            // Remove the title when it is repeated at the start of the message
            final boolean shouldRemoveRepeativeTitle = message.length() >= subject.length()
                    && message.substring(0, subject.length()).equals(subject);
            message = shouldRemoveRepeativeTitle
                    ? message.substring(subject.length())
                    : message;

            // When subject is empty and the message is 32 characters or fewer, the message becomes the
            // title and message stays empty.
            if (message.length() > 32 || subject.length() != 0) {
                this.title = subject;
                this.message = message;
            } else {
                this.title = message;
            }

            this.url = urlSpan.getURL();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
