/*
 * Chooses the first screen on a fresh start: the player when the launch intent carries plservice's
 * MAIN_ACTION, otherwise MainFragment. After a configuration change savedInstanceState is not
 * null, and the fragment manager restores the fragment that was already there.
 */
package com.cysator.pordiez;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: hosts MainFragment, or the local player when plservice's notification opens it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            boolean player = plservice.Constants.ACTION.MAIN_ACTION.equals(getIntent().getAction());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, player ? new PlayerFragment() : new MainFragment())
                    .commit();
        }
    }
}
