/*
 * Holds one sydelio's hash, texts, owner, timing and status, filled from JSON, copied from another
 * instance or set field by field. Time values are in seconds and are compared against the wall
 * clock to get the remaining time. Status is a plain int that the is* predicates test, and
 * isActive can also move it on through updateStatus once the lifetime has run out. Subclasses add
 * scan data or a scaled bitmap through the protected bitmap field.
 */
package com.sydelio.sydelio.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.hashing.ScanResult;
import com.sydelio.sydelio.hashing.ShapeHash;
import com.sydelio.sydelio.util.FigureRenderer;
import com.sydelio.sydelio.util.TimeFormatter;

import org.json.JSONObject;

public class Sydelio {
    /**
     * The predicates read the codes this way: 1 and 2 are pending, 3 with locked 0 is lock
     * expired, 4 is paid, and 5 is expired; isActive treats 0 as inactive.
     */
    private int status = 0;
    private ShapeHash hash = new ShapeHash("", 0);
    private String title = "";
    private String message = "";
    private String content = "";
    private long ownerId = -1;
    private int locked = 1;
    private String displayName = "";
    private int directLink = 1;
    private long timeCreated = 0;
    /**
     * Lifetime in seconds; -1 means no end and is shown as Forever.
     */
    private long lifetime = 0;
    private int purchased = 0;
    private String tier = "";
    protected Bitmap bitmap;

    public Sydelio(int state) {
        status = state;
    }

    public Sydelio() {
    }

    /**
     * Copies every field except the bitmap; the hash is rebuilt as a new ShapeHash from the
     * original's.
     */
    public Sydelio(Sydelio orig) {
        this.hash = new ShapeHash(orig.getHash());
        title = orig.getTitle();
        content = orig.getContent();
        message = orig.getMessage();
        displayName = orig.getDisplayName();
        ownerId = orig.getOwnerId();
        timeCreated = orig.getTimeCreated();
        lifetime = orig.getLifetime();
        locked = orig.getLocked();
        directLink = orig.getDirectLink();
        purchased = orig.getPurchased();
        status = orig.getStatus();
        tier = orig.getTier();
    }

    public Sydelio(JSONObject result) {
        readJson(result);
    }

    /**
     * Missing keys keep the current value for the hash, texts, owner and times. display_name falls
     * back to the empty string, and locked, direct_link and purchased fall back to 1, 0 and 0, so
     * a partial object resets those fields. The hash object is updated in place rather than
     * replaced.
     */
    public void readJson(JSONObject result) {
        hash.setHash(result.optString("hash0", hash.getHash()));
        title = result.optString("title", title);
        content = result.optString("content", content);
        message = result.optString("message", message);
        displayName = result.optString("display_name");
        ownerId = result.optLong("owner_id", ownerId);
        timeCreated = result.optLong("time_created", timeCreated);
        lifetime = result.optLong("lifetime", lifetime);
        locked = result.optInt("locked", 1);
        directLink = result.optInt("direct_link", 0);
        purchased = result.optInt("purchased", 0);
        tier = result.optString("tier", tier);
    }

    public long getRemainingSeconds() {
        // Example: created at 1000, lifetime 600, now 1300 gives 300. The result turns negative
        // once the lifetime has passed.
        return timeCreated + lifetime - System.currentTimeMillis() / 1000;
    }

    /**
     * Acts only when the time is up, that is, when the remaining text is empty. Then status 4
     * becomes 5 and any other status becomes 2.
     */
    private void updateStatus() {
        if (!getRemainingText().equals("")) {
            return;
        }

        if (status == 4) {
            status = 5;
        } else {
            status = 2;
        }
    }

    /**
     * Returns Forever for a -1 lifetime, the empty string once no seconds remain, and otherwise
     * the formatted remaining duration. updateStatus relies on that empty string.
     */
    public String getRemainingText() {
        if (lifetime == -1L) // Forever
        {
            return "Forever";
        }
        long remaining = getRemainingSeconds();
        if (remaining <= 0) {
            return "";
        }

        return TimeFormatter.formatDuration(remaining);
    }

    public boolean isLockExpired() {
        return (status == 3 && locked == 0);
    }

    public boolean isAvailable() {
        return (status == 4 || isLockExpired());
    }

    public boolean isPending() {
        return (status == 1
                || status == 2);
    }

    public boolean isPaid() {
        return (status == 4);
    }

    public boolean needsPurchase() {
        return isPaid() && !isPurchased();
    }

    public boolean isExpired() {
        return (status == 5);
    }

    /**
     * Statuses 0, 1, 2 and 5 are inactive without any time check. For other statuses the clock is
     * checked first. A status 3 whose lifetime ran out 40 seconds ago becomes 2 and returns false,
     * while one with time left stays 3 and returns true.
     */
    public boolean isActive(SydelioApplication app) {
        if (status == 0 ||
                status == 5 ||
                status == 1 ||
                status == 2) {
            return false;
        }

        updateStatus();

        return (status == 4 ||
                status == 3);
    }

    /**
     * True only for a status other than 3, a finite lifetime, a non-empty tier and at least 120
     * seconds left; 119 seconds gives false.
     */
    public boolean isRenewable() {
        return (status != 3 &&
                lifetime != -1L &&
                tier.length() > 0 &&
                getRemainingSeconds() >= 120L);
    }

    public void setStatus(int state) {
        status = state;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public void setContent(String val) {
        content = val;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setOwnerId(long owner) {
        ownerId = owner;
    }

    public void setLocked(int lock) {
        locked = lock;
    }

    public void setDirectLink(int direct) {
        directLink = direct;
    }

    public void setLifetime(long life) {
        lifetime = life;
    }

    public void setTimeCreated(long created) {
        timeCreated = created;
    }

    /**
     * Stored as 1 or 0; isPurchased tests for 1.
     */
    public void setPurchased(boolean isPurchased) {
        purchased = isPurchased ? 1 : 0;
    }

    public void setTitle(String name) {
        title = name;
    }

    public void setTier(String plan) {
        tier = plan;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getLocked() {
        return locked;
    }

    public int getDirectLink() {
        return directLink;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public long getLifetime() {
        return lifetime;
    }

    public int getPurchased() {
        return purchased;
    }

    public String getTier() {
        return tier;
    }

    public String getTitle() {
        return title;
    }

    public String getHashValue() {
        return hash.getHash();
    }

    public ShapeHash getHash() {
        return hash;
    }

    public void setHash(ShapeHash mhash) {
        hash = mhash;
    }

    public void setHashValue(String val) {
        hash.setHash(val);
    }

    public boolean isPurchased() {
        return purchased == 1;
    }

    /**
     * The base class has no scan data. SydelioResult overrides this.
     */
    public ScanResult getData() {
        return null;
    }

    /**
     * Renders into the same field that BitmapSydelio's scaled rendering uses, so the last load
     * wins.
     */
    public void loadBitmap(Context context) {
        bitmap = FigureRenderer.renderFigure(context, getHash());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        Sydelio sydelio = (Sydelio) obj;

        if (!hash.equals(sydelio.getHash())) {
            return false;
        }

        if (!title.equals(sydelio.getTitle())) {
            return false;
        }

        if (!content.equals(sydelio.getContent())) {
            return false;
        }

        if (!message.equals(sydelio.getMessage())) {
            return false;
        }

        if (!displayName.equals(sydelio.getDisplayName())) {
            return false;
        }

        if (ownerId != sydelio.getOwnerId()) {
            return false;
        }

        if (locked != sydelio.getLocked()) {
            return false;
        }

        if (directLink != sydelio.getDirectLink()) {
            return false;
        }

        if (!tier.equals(sydelio.getTier())) {
            return false;
        }

        if (status != sydelio.getStatus()) {
            return false;
        }

        return true;
    }
}
