/*
 * Launcher builds an intent that names a fragment class and an optional theme. onCreate applies
 * the theme before the window is created, instantiates the fragment from the class name, and adds
 * it as the whole content. onActivityResult forwards every result to that fragment.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity that shows one fragment, named with its theme in the starting intent.
 */
public abstract class AbsActivity extends Activity {
    private static final String EXTRA_FRAGMENT = "thee_ope_fragment";
    private static final String EXTRA_THEME = "thee_ope_theme";

    /**
     * Named like the class; it starts a builder for the given activity class.
     */
    public static Launcher Launcher(Activity activity, Class<? extends AbsActivity> cls) {
        return new Launcher(activity, cls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 0 means no theme extra was given, so the manifest theme stays.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            // Must come before super.onCreate so that the theme applies when the window is
            // created.
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would make two.
        if (savedInstanceState == null) {
            // The name comes from Launcher.fragment; Fragment.instantiate needs a public
            // no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT));
            // commitNow adds the fragment synchronously, so it exists before onCreate returns.
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards to the content fragment that onCreate added or the fragment manager restored.
        getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
    }

    public static class Launcher {
        private final Activity activity;
        private final Intent intent;

        private Launcher(Activity activity, Class<? extends AbsActivity> cls) {
            this.activity = activity;
            this.intent = new Intent(activity, cls);
        }

        public Launcher fragment(Class<? extends Fragment> fragment) {
            // Stores the class name, not an instance, so the fragment is always built fresh.
            intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
            return this;
        }

        public Launcher theme(int theme) {
            intent.putExtra(EXTRA_THEME, theme);
            return this;
        }

        public void start() {
            activity.startActivity(intent);
        }
    }
}
