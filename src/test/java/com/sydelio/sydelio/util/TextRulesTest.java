/*
 * Checks two text helpers against fixed input and output pairs. TimeFormatter.formatDuration turns
 * seconds into a rounded count in a single unit, and LinkedText splits a shared subject and text
 * into the editor's title, link and message.
 */
package com.sydelio.sydelio.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {
    @Test
    public void durationsPickTheUnitAndRound() {
        long day = 86400;
        // The pairs show the rounding: 5369 s is 89.5 minutes and stays "89 Minutes", while 5400 s
        // is 1.5 hours and rounds up to "2 Hours"; 999999999 s still gives "32 Years", but
        // 1000000000 s gives "Error".
        long[] seconds = {0, 59, 5369, 5400, day, 21 * day, 84 * day, 540 * day, 999999999L, 1000000000L};
        String[] texts = {"0 Minutes", "1 Minute", "89 Minutes", "2 Hours", "1 Day", "3 Weeks", "3 Months", "1 Year",
                "32 Years", "Error"};
        for (int i = 0; i < seconds.length; i++) assertEquals(texts[i], TimeFormatter.formatDuration(seconds[i]));
    }

    private static void assertLinked(String subject, String text, String title, String url, String message) {
        LinkedText linked = new LinkedText(subject, text);
        assertEquals(title, linked.getTitle());
        assertEquals(url, linked.getUrl());
        assertEquals(message, linked.getMessage());
    }

    // A shared subject and text become the editor's title, content (the link) and message.
    @Test
    public void sharedTextSplitsIntoTitleLinkAndMessage() {
        assertLinked("Page", "https://example.com/a", "Page", "https://example.com/a", "");
        // Once the subject is the title, it is cut from the text, and so is the link, leaving ":
        // read " as the message.
        assertLinked("Page", "Page: read https://example.com/a", "Page", "https://example.com/a", ": read ");
        // With no subject, the words before the link become the title.
        assertLinked("", "Look at this https://example.com/a", "Look at this ", "https://example.com/a", "");
        String longText = "A note that runs well past thirty-two characters ";
        // Long lead text with no subject becomes the message, and the title stays empty.
        assertLinked(null, longText + "https://example.com/a", "", "https://example.com/a", longText);
        assertLinked("Page", "no link here", "", "", "");
        assertLinked(null, null, "", "", "");
    }
}
