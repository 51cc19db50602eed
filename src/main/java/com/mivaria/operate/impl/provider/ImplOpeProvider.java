/*
 * Holds the game and user objects for the whole process, which are changed in place, and the
 * profile, which exists only after setUser. setUser writes uid and nick into the same User object
 * every caller holds, and wraps the whole login reply as the profile, whose getters read it on
 * each call.
 */
package com.mivaria.operate.impl.provider;

import android.provider.Settings;

import com.mivaria.operate.support.AlContext;

import org.json.JSONObject;

/**
 * The game, the logged-in user and the user's profile (null before a login).
 */
public final class ImplOpeProvider {
    private static final ImplOpeProvider INSTANCE = new ImplOpeProvider();
    /**
     * Both are final, so a caller that kept game() or user() sees later changes.
     */
    private final Game game = new Game();
    private final User user = new User();
    /**
     * Stays null until setUser runs; callers must check it, as ImplPlatformCodeProvider does.
     */
    private Profile profile;

    private ImplOpeProvider() {}

    public static ImplOpeProvider singleton() {
        return INSTANCE;
    }

    public Game game() {
        return game;
    }

    public User user() {
        return user;
    }

    public Profile profile() {
        return profile;
    }

    /**
     * Takes the user that the backend answered a login with.
     */
    public void setUser(JSONObject json) {
        // optString gives an empty string, not null, for a missing key.
        user.uid = json.optString("uid");
        user.nick = json.optString("nick");
        // Replaces any earlier profile. The profile keeps the reply object itself, so its getters
        // read whatever that object holds at call time.
        profile = new Profile(json);
    }

    public static class Game {
        /** The game id. */
        public String id;

        /** The device id. */
        public String deviceId() {
            // Read from the system settings on every call; AlContext.init must have run, or
            // context() is null.
            return Settings.Secure.getString(AlContext.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /** True on a cloud device. */
        public boolean isCloud() {
            // Read at call time, so it follows a later AlContext.init.
            return AlContext.options().cloud;
        }
    }

    public static class User {
        /** The user id. */
        public String uid;
        /** The nickname. */
        public String nick;
    }

    public static class Profile {
        private final JSONObject json;

        Profile(JSONObject json) {
            this.json = json;
        }

        /** The user's icon address. */
        public String icon() {
            // Like the other getters, this gives an empty string when the key is missing.
            return json.optString("icon");
        }

        /** The session's auth key. */
        public String authKey() {
            return json.optString("auth_key");
        }

        /** The user's phone, masked for showing. */
        public String showPhone() {
            return json.optString("show_phone");
        }
    }
}
