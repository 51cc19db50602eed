package com.mivaria.operate.impl.provider;

import android.provider.Settings;

import com.mivaria.operate.support.AlContext;

import org.json.JSONObject;

/**
 * The game (b), the logged-in user (h) and the user's profile (f, null before a login).
 */
public final class ImplOpeProvider {
    private static final ImplOpeProvider INSTANCE = new ImplOpeProvider();
    private final Game game = new Game();
    private final User user = new User();
    private Profile profile;

    private ImplOpeProvider() {}

    public static ImplOpeProvider d() {
        return INSTANCE;
    }

    public Game b() {
        return game;
    }

    public User h() {
        return user;
    }

    public Profile f() {
        return profile;
    }

    /**
     * Takes the user that the backend answered a login with.
     */
    public void setUser(JSONObject json) {
        user.a = json.optString("uid");
        user.c = json.optString("nick");
        profile = new Profile(json);
    }

    public static class Game {
        /** The game id. */
        public String a;

        /** The device id. */
        public String b() {
            return Settings.Secure.getString(AlContext.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /** True on a cloud device. */
        public boolean c() {
            return AlContext.options().cloud;
        }
    }

    public static class User {
        /** The user id. */
        public String a;
        /** The nickname. */
        public String c;
    }

    public static class Profile {
        private final JSONObject json;

        Profile(JSONObject json) {
            this.json = json;
        }

        /** The user's icon address. */
        public String a() {
            return json.optString("icon");
        }

        /** The session's auth key. */
        public String b() {
            return json.optString("auth_key");
        }

        /** The user's phone, masked for showing. */
        public String c() {
            return json.optString("show_phone");
        }
    }
}
