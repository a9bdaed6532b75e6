/*
 * Shows a passcode screen over an app that is under app lock, and lets that app through once the
 * stored four-digit passcode is typed. onCreate inflates the layout, checks that each required
 * child view exists, reads the locked package from the launching intent and puts that app's label
 * into the instruction text. Each text change reaches afterTextChanged, which redraws the entry
 * dots and checks the code only when exactly four characters are present. A correct code either
 * removes the package from the lock list, when the checkbox is ticked, or adds it to an override
 * set, and then closes the screen.
 */
package com.obridex.androidservice.base.applock.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import applock.AbstractAppLockActivity;

import app.ui.SettingsNavClickListener;

import androidx.viewbinding.ViewBindings;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Relies on the base class for the passcode field, the entry dots, the preference store and the
 * handling of failed attempts.
 */
public final class AppLockAccessLockedAppActivity
        extends AbstractAppLockActivity {
    public static final int DEFAULT_COUNT = 0;
    /**
     * Assigned near the end of onCreate, after every view lookup has succeeded; afterTextChanged
     * throws an uninitialized-property exception if it is still null.
     */
    public CheckBox stopLockingCheckbox;
    /**
     * Package name taken from the 'currentLockedAppPackage' intent extra, so it is null when the
     * launching intent lacks that extra.
     */
    public String lockedAppPackage;

    @Override
    public final void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(
                editable,
                "editable");

        // Dots are redrawn on every change, deletions included, before the length test, so partial
        // entries still show their progress.
        updateEntryDots();

        // Any length other than four returns here; for example, after three typed digits only the
        // dots change.
        if (getPasscodeEntry().getText().toString().length() != 4) {
            return;
        }

        // The entry is compared with the stored "appLockPasscode", which reads as "" when unset.
        // A match resets the failure count before anything
        // else, so the count is cleared even when no package came with the intent. A mismatch
        // counts as a failed attempt and the screen stays open.
        if (Intrinsics.areEqual(getPasscodeEntry().getText().toString(),
                getUserPreferenceRepository().getString("appLockPasscode"))) {
            // App lock passcode matches
            getUserPreferenceRepository().setInt("failedAppLockPasscodeCount", 0);

            String lockedAppPackageLocal = lockedAppPackage;

            // With no package there is nothing to unlock, so the screen does not finish and
            // neither the lock list nor the override set is touched.
            if (lockedAppPackageLocal == null) {
                return;
            }

            CheckBox checkBoxLocal = stopLockingCheckbox;

            // Lateinit-style guard: reading the checkbox before onCreate has assigned it raises
            // the uninitialized-property exception.
            if (checkBoxLocal == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stopLockingCheckbox");
                throw null;
            }

            // Permanent removal needs both a ticked box and the package still being in the lock
            // list; a ticked box for a package that is no longer listed falls through to the
            // override branch.
            if (checkBoxLocal.isChecked() && getUserPreferenceRepository().isAppLockedPackage(lockedAppPackageLocal)) {
                Logger.logger.info("Removing app package: '%s' from app lock list", lockedAppPackageLocal);
                getUserPreferenceRepository().removeAppLockPackage(lockedAppPackageLocal);
            }
            else {
                Logger.logger.info("Set temporary override for blocked app package: %s", lockedAppPackageLocal);
                // Adds the package to the 'overrideAppLockPackages' string set and leaves its
                // entry in the lock list in place.
                getUserPreferenceRepository().addToStringSet("overrideAppLockPackages", lockedAppPackageLocal);
            }

            // Only a matching code with a known package reaches this point and closes the screen.
            finish();
        }
        else {
            // App lock passcode does not match
            recordFailedPasscodeAttempt();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String lockedAppPackageLocal;
        String appNameLocal;
        String instructionTextLocal;

        // Inflated without a parent. Each required child is then looked up in turn, and id always
        // holds the id being looked up, so leaving the nested checks at any level reports exactly
        // that view.
        View view = getLayoutInflater()
                .inflate(com.obridex.androidservice.R.layout.activity_app_lock_access_locked_app,
                        null,
                        false);
        // For example, if instruction_text is absent, id was last set to that id when the lookup
        // returned null, and the exception at the end names it.
        int id = com.obridex.androidservice.R.id.cancel_button;
        TextView instructionTextView =
                ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.cancel_button);

        if (instructionTextView != null) {
            id = com.obridex.androidservice.R.id.header_image;
            ImageView imageView =
                    ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.header_image);

            if (imageView != null) {
                id = com.obridex.androidservice.R.id.header_layout;
                ConstraintLayout constraintLayout =
                        ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.header_layout);

                if (constraintLayout != null) {
                    id = com.obridex.androidservice.R.id.heading_divider;
                    View view2 = ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.heading_divider);

                    if (view2 != null) {
                        id = com.obridex.androidservice.R.id.instruction_text;
                        TextView textView =
                                ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.instruction_text);

                        if (textView != null) {
                            id = com.obridex.androidservice.R.id.main_layout;
                            ConstraintLayout constraintLayout2 =
                                    ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.main_layout);

                            if (constraintLayout2 != null) {
                                id = com.obridex.androidservice.R.id.passcode_dot_1;
                                View view3 = ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.passcode_dot_1);

                                if (view3 != null) {
                                    id = com.obridex.androidservice.R.id.passcode_dot_2;
                                    View view4 = ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.passcode_dot_2);

                                    if (view4 != null) {
                                        id = com.obridex.androidservice.R.id.passcode_dot_3;
                                        View view5 = ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.passcode_dot_3);

                                        if (view5 != null) {
                                            id = com.obridex.androidservice.R.id.passcode_dot_4;
                                            View view6 = ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.passcode_dot_4);

                                            if (view6 != null) {
                                                id = com.obridex.androidservice.R.id.passcode_dots;
                                                LinearLayout linearLayout =
                                                        ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.passcode_dots);

                                                if (linearLayout != null) {
                                                    id = com.obridex.androidservice.R.id.passcode_entry;
                                                    EditText editText =
                                                            ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.passcode_entry);

                                                    if (editText != null) {
                                                        id = com.obridex.androidservice.R.id.settings_header_image;
                                                        View settingsHeaderImage = (ImageView) ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.settings_header_image);

                                                        if (settingsHeaderImage != null) {
                                                            id = com.obridex.androidservice.R.id.stop_locking_checkbox;
                                                            CheckBox checkBox = ViewBindings.findChildViewById(view, com.obridex.androidservice.R.id.stop_locking_checkbox);

                                                            if (checkBox != null) {
                                                                // Reached only when all fourteen lookups succeed;
                                                                // the root view becomes the content before any field
                                                                // is filled in.
                                                                setContentView((ConstraintLayout) view);

                                                                // Stored in the field and also kept locally for the
                                                                // label lookup below.
                                                                lockedAppPackageLocal =
                                                                        getIntent().getStringExtra("currentLockedAppPackage");
                                                                this.lockedAppPackage = lockedAppPackageLocal;

                                                                initViews();

                                                                settingsHeaderImage.setOnClickListener(new SettingsNavClickListener(this, 1));
                                                                // The checkbox is stored only here, after initViews,
                                                                // and shown, since 0 is View.VISIBLE.
                                                                this.stopLockingCheckbox = checkBox;
                                                                checkBox.setVisibility(0);

                                                                updateTooManyAttemptsCover();

                                                                try {
                                                                    PackageManager packageManager = getPackageManager();

                                                                    // Fetches the user-visible label of the locked
                                                                    // package. Any exception, such as an unknown package
                                                                    // name, is logged and leaves appNameLocal null
                                                                    // instead of ending onCreate.
                                                                    appNameLocal = packageManager.getApplicationLabel(
                                                                            packageManager.getApplicationInfo(
                                                                                    lockedAppPackageLocal,
                                                                                    0)).toString();
                                                                }
                                                                catch (Exception e) {
                                                                    Logger.logger.error(e);
                                                                    appNameLocal = null;
                                                                }

                                                                // The label is passed as the format argument of the
                                                                // instruction string; when the lookup failed, null
                                                                // is passed in its place.
                                                                instructionTextLocal = getString(
                                                                        com.obridex.androidservice.R.string.app_lock_locked_app_instruction,
                                                                        appNameLocal);
                                                                Intrinsics.checkNotNullExpressionValue(
                                                                        instructionTextLocal,
                                                                        "getString(R.string.app_l\u2026app_instruction, appName)");

                                                                textView.setText(instructionTextLocal);

                                                                // Draws the dots once at startup so that they match
                                                                // whatever the entry holds.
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
        }

        // Reached only when a lookup returned null; getResourceName turns the last id tried into a
        // readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
