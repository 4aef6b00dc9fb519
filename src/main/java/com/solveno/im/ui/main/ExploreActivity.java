/*
 * Shows ExploreFragment in the framelayout container of activity_explore and adds it only on first
 * creation.
 */
package com.solveno.im.ui.main;

import android.os.Bundle;

import com.solveno.im.R;
import com.solveno.im.ui.BaseActivity;

public class ExploreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        // After recreation the fragment manager restores the fragment itself; adding again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout, new ExploreFragment()).commit();
        }
    }
}
