/*
 * Stand-in for LolliPin's AppLockActivity (the PIN-lock library is not served by the registry): a
 * plain screen with a PIN field. It finishes when the PIN entered equals the one stored under
 * PREF_PIN in the default shared preferences, and refuses any other; back does not leave it. Started
 * with the type AppLock.ENABLE_PINLOCK, it stores the PIN entered instead and finishes with RESULT_OK.
 */
package com.github.orangegangsters.lollipin.lib.managers;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class AppLockActivity extends Activity {
    public static final String PREF_PIN = "lollipin_pin";

    EditText pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinView = new EditText(this);
        pinView.setHint("PIN");
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) checkPin(v.getText().toString());
            return true;
        });
        setContentView(pinView);
    }

    /** Stores the PIN as the new one when enabling the lock; else lets the user in with the stored PIN, any other is refused and the field cleared. */
    public boolean checkPin(String pin) {
        if (getIntent().getIntExtra(AppLock.EXTRA_TYPE, -1) == AppLock.ENABLE_PINLOCK) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREF_PIN, pin).commit();
            setResult(RESULT_OK);
            finish();
            return true;
        }
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_PIN, "");
        if (stored.equals(pin)) {
            finish();
            return true;
        }
        pinView.setText("");
        pinView.setError("Wrong PIN");
        return false;
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
