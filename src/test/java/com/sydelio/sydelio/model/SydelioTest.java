/*
 * Checks how Sydelio's status predicates and remaining-time text follow from its state number,
 * remaining lifetime, tier, purchase and lock flags. Each case is built by tag, which sets the
 * creation time and lifetime so that a chosen number of seconds is left.
 */
package com.sydelio.sydelio.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SydelioTest {
    /** A tag of the given state with a lifetime of an hour, of which the given seconds are left. */
    private static Sydelio tag(int state, long left) {
        Sydelio s = new Sydelio(state);
        // Takes the current time as the negated remaining seconds of a fresh tag, so created +
        // 3600 - now equals left; 600 s left means the tag was created 3000 s ago.
        long now = -s.getRemainingSeconds();
        s.setTimeCreated(now + left - 3600);
        s.setLifetime(3600);
        return s;
    }

    @Test
    public void statusFollowsStateAndLifetime() {
        Sydelio own = tag(4, 600);
        assertTrue(own.isActive(null));
        assertTrue(own.isPaid() && own.isAvailable() && own.needsPurchase() && !own.isRenewable());
        assertEquals("10 Minutes", own.getRemainingText());
        own.setTier("tier_5");
        assertTrue(own.isRenewable());
        own.setPurchased(true);
        assertFalse(own.needsPurchase());
        // 100 s left is too little to renew, even with a tier.
        Sydelio soon = tag(4, 100);
        soon.setTier("tier_5");
        assertFalse(soon.isRenewable());

        Sydelio forever = tag(4, 0);
        // A lifetime of -1 never runs out, whatever the creation time.
        forever.setLifetime(-1);
        assertTrue(forever.isActive(null));
        assertEquals("Forever", forever.getRemainingText());

        Sydelio ownExpired = tag(4, -10);
        assertFalse(ownExpired.isActive(null));
        assertTrue(ownExpired.isExpired() && !ownExpired.isPending());
        assertEquals("", ownExpired.getRemainingText());

        // Once expired, a state-3 tag counts as pending rather than expired, unlike state 4.
        Sydelio othersExpired = tag(3, -10);
        assertFalse(othersExpired.isActive(null));
        assertTrue(othersExpired.isPending() && !othersExpired.isExpired());

        Sydelio others = tag(3, 600);
        others.setTier("tier_5");
        assertTrue(others.isActive(null) && !others.isAvailable() && !others.isRenewable() && !others.isPaid());
        others.setLocked(0);
        assertTrue(others.isLockExpired() && others.isAvailable() && !others.needsPurchase());

        // None of states 0, 1, 2 and 5 is active with 600 s left.
        for (int state : new int[]{0, 1, 2, 5}) assertFalse(tag(state, 600).isActive(null));
        assertTrue(tag(1, 600).isPending() && tag(2, 600).isPending());
    }
}
