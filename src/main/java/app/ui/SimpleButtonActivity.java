/*
 * Base for full-screen single-button activities: subclasses supply the layout id, the button id
 * and the action run on click. It injects its preference repository on create. On each start it
 * builds the view, hides the action bar and wires the button, and it finishes itself whenever it
 * stops.
 */
package app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.obridex.androidservice.CEApplication;

import javax.inject.Inject;

import logging.Logger;

import app.preferences.PreferenceRepository;

public abstract class SimpleButtonActivity extends Activity {
    @Inject
    public PreferenceRepository prefs;

    public abstract int getButtonId();

    public abstract int getLayoutId();

    public abstract void performAction();

    public final void close() {
        String localClassName = getLocalClassName();
        Logger.info("Closing Activity %s", localClassName);
        finish();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before onStart wires the button, so prefs is set by the time a subclass's
        // performAction can run.
        super.onCreate(savedInstanceState);
        ((CEApplication) getApplication()).getAppComponent().inject(this);
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        setContentView(getLayoutId());
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        ((Button) findViewById(getButtonId())).setOnClickListener(new SettingsNavClickListener(this, 0));
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
    }

    // Swallows the back, home and app-switch keys.
    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4, 3 and 187 are back, home and app switch; the short-circuit returns true for
        // them without calling super.
        return keyCode == 4 || keyCode == 3 || keyCode == 187 || super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    public final void onStop() {
        // Finishing on stop closes the screen as soon as it leaves view, so it is never resumed
        // from the back stack.
        finish();
        super.onStop();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
    }
}
