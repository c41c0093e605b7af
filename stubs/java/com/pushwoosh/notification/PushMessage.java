// Stand-in for Pushwoosh's incoming push, because the Pushwoosh versions served (4.x) lack the API
// the app calls. It reads the push payload handed to Pushwoosh.handlePush, a Bundle with these
// keys (string or typed values): "header", "message", "ticker", "silent" ("true"/"1"),
// "big_picture" (an image URL), "led" (a colour such as "#FF0000"), "led_on_ms", "led_off_ms",
// "sound" (a raw resource name), "vibration" ("true"/"1").
package com.pushwoosh.notification;

import android.graphics.Color;
import android.os.Bundle;

public class PushMessage {

    private final Bundle mPayload;

    public PushMessage(Bundle payload) {
        mPayload = payload;
    }

    public String getHeader() {
        return getString("header");
    }

    public String getMessage() {
        return getString("message");
    }

    public String getTicker() {
        return getString("ticker");
    }

    public boolean isSilent() {
        return getBoolean("silent");
    }

    public String getBigPictureUrl() {
        return getString("big_picture");
    }

    /** The LED colour, or null when the push sets none. */
    public Integer getLed() {
        String led = getString("led");
        return led != null ? Color.parseColor(led) : null;
    }

    public int getLedOnMS() {
        return getInt("led_on_ms");
    }

    public int getLedOffMS() {
        return getInt("led_off_ms");
    }

    public String getSound() {
        return getString("sound");
    }

    public boolean getVibration() {
        return getBoolean("vibration");
    }

    private String getString(String key) {
        Object value = mPayload.get(key);
        return value != null ? value.toString() : null;
    }

    private boolean getBoolean(String key) {
        String value = getString(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private int getInt(String key) {
        String value = getString(key);
        return value != null ? Integer.parseInt(value) : 0;
    }
}
