/*
 * Runs the passcode screen that either creates the app-lock passcode or asks for it again before
 * opening the lock settings. onCreate picks the mode from 'appLockEnabled'. A new passcode passes
 * through SETTING_INITIAL, which keeps the first four digits in firstPasscode, then CONFIRMING,
 * where a matching second entry is saved and app lock is turned on. EDITING checks the entry
 * against the saved passcode. Any success opens the lock settings screen. afterTextChanged and
 * updateHeaderText both read mode and throw while it is null, and during confirmation each digit
 * that differs is marked red as it is typed.
 */
package com.obridex.androidservice.base.applock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.preferences.AppPreferences;

import app.ui.SettingsNavClickListener;

import applock.AbstractAppLockActivity;

import com.obridex.androidservice.CEAppLockSettingsActivity;

import com.obridex.androidservice.InstalledAppList;

import com.obridex.androidservice.R;

import androidx.viewbinding.ViewBindings;

import logging.Logger;

import com.obridex.androidservice.util.ValueHolder;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AppLockCodeSetupActivity extends AbstractAppLockActivity {
    /**
     * Start index of the per-digit comparison loop in afterTextChanged.
     */
    public static final int DEFAULT_INDEX = 0;
    public TextView subHeaderField;
    /**
     * Current step of the flow; unset until onCreate, and every read made before then throws.
     */
    public PasscodeMode mode;
    /**
     * Holds the first entry while a passcode is created; it stays null until SETTING_INITIAL
     * accepts four digits, and while it is null every confirming digit counts as a mismatch.
     */
    public String firstPasscode;
    public TextView mainHeaderField;

    @Override
    public final void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "editable");
        updateEntryDots();

        // Mode handling runs only at exactly four characters, while the red-dot check further down
        // runs on every change.
        if (getPasscodeEntry().getText().toString().length() == 4) {
            String enteredPasscode = getPasscodeEntry().getText().toString();
            PasscodeMode mode = this.mode;
            if (mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mode");
                throw null;
            }
            // Ordinals follow declaration order: 0 is SETTING_INITIAL, 1 is CONFIRMING, 2 is
            // EDITING.
            int ordinal = mode.ordinal();
            if (ordinal == 0) {
                if (enteredPasscode.length() == 4) {
                    this.firstPasscode = enteredPasscode;
                    getPasscodeEntry().setText("");
                    // The mode switches before the header and dots are redrawn, so both show the
                    // confirming state over the now empty entry.
                    this.mode = PasscodeMode.CONFIRMING;
                    updateHeaderText();
                    updateEntryDots();
                }
            } else if (ordinal == 1) {
                // A differing second entry does nothing in this branch: the digits stay and the
                // red marking below flags them. For example, with first entry 1234 and second
                // 1243, positions 2 and 3 differ, so the third and fourth dots turn red.
                if (Intrinsics.areEqual(enteredPasscode, this.firstPasscode)) {
                    AppPreferences userPreferenceRepository = getUserPreferenceRepository();
                    Intrinsics.checkNotNullParameter(enteredPasscode, "value");
                    // The passcode is saved before app lock is switched on, and neither value is
                    // written unless both entries match.
                    userPreferenceRepository.setString("appLockPasscode", enteredPasscode);
                    getUserPreferenceRepository().setBoolean("appLockEnabled", true);

                    Intent intent = new Intent(this, CEAppLockSettingsActivity.class);
                    // 67108864 is FLAG_ACTIVITY_CLEAR_TOP and 1073741824 is
                    // FLAG_ACTIVITY_NO_HISTORY, so activities above an existing settings screen
                    // are cleared, and the started screen is not kept on the back stack once left.
                    intent.addFlags(67108864);
                    intent.addFlags(1073741824);
                    startActivity(intent);
                }
            } else if (ordinal == 2) {
                // Editing compares the entry with the stored passcode; a match clears the failure
                // count before settings open.
                if (Intrinsics.areEqual(enteredPasscode, getUserPreferenceRepository().getString(
                        "appLockPasscode"))) {
                    getUserPreferenceRepository().setInt("failedAppLockPasscodeCount", 0);

                    Intent intent = new Intent(this, CEAppLockSettingsActivity.class);
                    intent.addFlags(67108864);
                    intent.addFlags(1073741824);
                    startActivity(intent);
                }
                else {
                    // A wrong code keeps this screen open, and the base class records the failure.
                    recordFailedPasscodeAttempt();
                }
            }
        }

        PasscodeMode mode2 = this.mode;
        if (mode2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mode");
            throw null;
        }
        // Runs after any mode switch above, so on the change that completes the first entry the
        // mode is already CONFIRMING and the field is empty. The loop then runs zero times and the
        // subheader is cleared.
        if (mode2 == PasscodeMode.CONFIRMING) {
            // Mark every dot whose digit differs from the first entry in red
            String enteredPasscode = getPasscodeEntry().getText().toString();
            int length = enteredPasscode.length();
            boolean mismatch = false;
            for (int i = DEFAULT_INDEX; i < length; i++) {
                boolean matches = false;
                String first = this.firstPasscode;
                // Digits are compared position by position, up to the entered length, against the
                // same positions in the first entry.
                if (first != null && enteredPasscode.charAt(i) == first.charAt(i)) {
                    matches = true;
                }
                if (!matches) {
                    mismatch = true;
                    List<? extends View> dots = this.entryDots;
                    if (dots == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("entryDots");
                        throw null;
                    }
                    // Only mismatched dots are recoloured here; matching ones keep what
                    // updateEntryDots drew.
                    dots.get(i).setBackground(getDrawable(R.drawable.filled_red_oval));
                }
            }
            // A single mismatch is enough to show the mismatch message in red; with none, the
            // subheader is emptied.
            if (mismatch) {
                TextView textView = this.subHeaderField;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subHeaderField");
                    throw null;
                }
                textView.setText(R.string.app_lock_mismatch_subheader);
                TextView textView2 = this.subHeaderField;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subHeaderField");
                    throw null;
                }
                textView2.setTextColor(getResources().getColor(R.color.red_4, getTheme()));
            }
            else {
                TextView textView = this.subHeaderField;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subHeaderField");
                    throw null;
                }
                textView.setText("");
            }
        }
    }

    /**
     * Sets both header lines from the mode. Confirming shows an empty subheader, and both fields
     * must already be assigned.
     */
    public final void updateHeaderText() {
        PasscodeMode mode = this.mode;
        if (mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mode");
            throw null;
        }
        int ordinal = mode.ordinal();
        if (ordinal == 0) {
            TextView textView = this.mainHeaderField;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mainHeaderField");
                throw null;
            }
            textView.setText(R.string.app_lock_create_passcode_header);
            TextView textView2 = this.subHeaderField;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("subHeaderField");
                throw null;
            }
            textView2.setText(R.string.app_lock_create_passcode_subheader);
        } else if (ordinal == 1) {
            TextView textView3 = this.mainHeaderField;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mainHeaderField");
                throw null;
            }
            textView3.setText(R.string.app_lock_confirm_passcode_header);
            TextView textView4 = this.subHeaderField;
            if (textView4 != null) {
                textView4.setText("");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("subHeaderField");
                throw null;
            }
        }
        else if (ordinal == 2) {
            TextView textView6 = this.mainHeaderField;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mainHeaderField");
                throw null;
            }
            textView6.setText(R.string.app_lock_enter_passcode_header);
            TextView textView7 = this.subHeaderField;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("subHeaderField");
                throw null;
            }
            textView7.setText(R.string.app_lock_enter_passcode_subheader);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View inflate = getLayoutInflater().inflate(
                R.layout.activity_app_lock_code_setup,
                null,
                false);
        // i tracks the id being looked up, so the exception after the nested checks names the
        // first missing view.
        int i = R.id.cancel_button;
        Button cancelButton = ViewBindings.findChildViewById(inflate, R.id.cancel_button);
        if (cancelButton != null) {
            i = R.id.cancel_icon;
            final ImageView cancelIcon = ViewBindings.findChildViewById(inflate, R.id.cancel_icon);
            if (cancelIcon != null) {
                i = R.id.go_back;
                final Button goBack = ViewBindings.findChildViewById(inflate, R.id.go_back);
                if (goBack != null) {
                    i = R.id.header_layout;
                    // Some views are checked only for presence and are not kept.
                    if (((RelativeLayout) ViewBindings.findChildViewById(inflate, R.id.header_layout)) != null) {
                        i = R.id.main_header_text;
                        final TextView mainHeaderText = ViewBindings.findChildViewById(inflate, R.id.main_header_text);
                        if (mainHeaderText != null) {
                            i = R.id.main_layout;
                            if (((LinearLayout) ViewBindings.findChildViewById(inflate, R.id.main_layout)) != null) {
                                i = R.id.passcode_dot_1;
                                if (ViewBindings.findChildViewById(inflate, R.id.passcode_dot_1) != null) {
                                    i = R.id.passcode_dot_2;
                                    if (ViewBindings.findChildViewById(inflate, R.id.passcode_dot_2) != null) {
                                        i = R.id.passcode_dot_3;
                                        if (ViewBindings.findChildViewById(inflate, R.id.passcode_dot_3) != null) {
                                            i = R.id.passcode_dot_4;
                                            if (ViewBindings.findChildViewById(inflate, R.id.passcode_dot_4) != null) {
                                                i = R.id.passcode_dots;
                                                if (((LinearLayout) ViewBindings.findChildViewById(inflate, R.id.passcode_dots)) != null) {
                                                    i = R.id.passcode_entry;
                                                    if (((EditText) ViewBindings.findChildViewById(inflate, R.id.passcode_entry)) != null) {
                                                        i = R.id.sub_header_text;
                                                        final TextView subHeaderText = ViewBindings.findChildViewById(inflate, R.id.sub_header_text);
                                                        if (subHeaderText != null) {
                                                            setContentView((RelativeLayout) inflate);
                                                            // When app lock is already enabled, the screen
                                                            // checks the saved code (EDITING); otherwise it
                                                            // starts creating a new one, and a missing flag
                                                            // counts as disabled.
                                                            this.mode = getUserPreferenceRepository().getBoolean("appLockEnabled", false) ? PasscodeMode.EDITING : PasscodeMode.SETTING_INITIAL;
                                                            Logger.logger.debug("Calling CEAppLockQuery.startQuery()");

                                                            // Any cached InstalledAppList has its appListFuture
                                                            // cancelled, with interruption allowed, before a
                                                            // fresh instance replaces the cache.
                                                            ValueHolder<InstalledAppList> companion = InstalledAppList.cache;
                                                            if (companion.present) {
                                                                companion.value.appListFuture.cancel(true);
                                                            }

                                                            InstalledAppList.cache = new ValueHolder<>(new InstalledAppList());
                                                            initViews();

                                                            // Both header fields are assigned before
                                                            // updateHeaderText below, which throws while either
                                                            // is null.
                                                            this.mainHeaderField = mainHeaderText;
                                                            this.subHeaderField = subHeaderText;

                                                            goBack.setOnClickListener(new SettingsNavClickListener(this, 2));

                                                            updateTooManyAttemptsCover();
                                                            // Headers are drawn only once the mode and both
                                                            // header fields are set.
                                                            updateHeaderText();
                                                            updateEntryDots();

                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Resolves the last id tried to its resource name for the exception message.
        final String missingViewName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewName));
    }

    /**
     * Declaration order matters: afterTextChanged and updateHeaderText switch on the ordinals 0, 1
     * and 2, so reordering or inserting constants changes which branch runs.
     */
    public enum PasscodeMode {
        SETTING_INITIAL,
        CONFIRMING,
        EDITING
    }
}
