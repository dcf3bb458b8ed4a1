/*
 * Hosts the bottom navigation and swaps the fragment in R.id.container. The home and data items
 * each put a fresh fragment there, and any other item starts SettingActivity and stays unselected.
 * A HomeFragment is loaded only on first creation.
 */
package com.dalrero.fakturpajak;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalrero.fakturpajak.fragment.DataFragment;
import com.dalrero.fakturpajak.fragment.HomeFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Main screen after login: Home (HomeFragment) and Data (DataFragment) in the container, and
 * Pengaturan, which opens SettingActivity.
 */
public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        // After recreation the FragmentManager restores the fragment it already held, so loading
        // here again would replace it with a second new one.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigation_home) {
            loadFragment(new HomeFragment());
        } else if (item.getItemId() == R.id.navigation_data) {
            loadFragment(new DataFragment());
        } else {
            startActivity(new Intent(this, SettingActivity.class));
            // Returning false tells BottomNavigationView not to mark this item selected, so the
            // previous tab stays highlighted under SettingActivity.
            return false;
        }
        return true;
    }

    private void loadFragment(Fragment fragment) {
        // commit() is asynchronous: the swap happens on a later main-looper pass, which is why the
        // tests idle the looper after switching tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
