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
     * Only url is scanned for links. If none is found, title, url and message all stay empty.
     */
    public LinkedText(String txt, String url) {
        txt = txt == null ? "" : txt;
        url = url == null ? "" : url;

        SpannableString ss = new SpannableString(url);
        Linkify.addLinks(ss, Linkify.ALL);
        URLSpan[] URLs = ss.getSpans(0, ss.length(), URLSpan.class);

        if (URLs.length != 0) {
            URLSpan urlSpan = URLs[0];
            // Every occurrence of the link text is removed, not just the first.
            String message = url.replace(URLs[0].getURL(), "");

            // Remove the title when it is repeated at the start of the message
            final boolean shouldRemoveRepeativeTitle = message.length() >= txt.length()
                    && message.substring(0, txt.length()).equals(txt);
            message = shouldRemoveRepeativeTitle
                    ? message.substring(txt.length())
                    : message;

            // When txt is empty and the message is 32 characters or fewer, the message becomes the
            // title and message stays empty.
            if (message.length() > 32 || txt.length() != 0) {
                this.title = txt;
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
