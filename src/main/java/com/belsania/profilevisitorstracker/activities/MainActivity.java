/*
 * Wires the launcher layout's four buttons to four list screens. onCreate must set the content
 * view before open looks the buttons up, because findViewById searches that layout.
 */
package com.belsania.profilevisitorstracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belsania.profilevisitorstracker.R;

// The launcher: one button for each screen
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        open(R.id.btnWhoViewed, WhoViewedActivity.class);
        open(R.id.btnWhoStalk, WhoStalkActivity.class);
        open(R.id.btnAdmirers, AdmirersActivity.class);
        open(R.id.btnLikers, LikersActivity.class);
    }

    /**
     * Each call installs a listener that starts the given activity class. screen is final so that
     * the anonymous listener can capture it.
     */
    void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
