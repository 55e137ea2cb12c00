/*
 * Immutable holder for a subject and text shared into the app.
 */
package com.sydelio.sydelio.ui.adapter;

/**
 * The subject and text shared into the app.
 */
public class SharedItem {
    private final String subject;
    private final String text;

    public SharedItem(String subject, String text) {
        this.subject = subject;
        this.text = text;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    /**
     * Only the text decides this; a null subject alone still counts as shareable.
     */
    public boolean isShareable() {
        return text != null;
    }
}
