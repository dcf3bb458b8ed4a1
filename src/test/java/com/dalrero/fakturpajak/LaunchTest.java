/*
 * Drives the app's launch path under Robolectric: the login form when no session is stored, the
 * hand-over from login to home when one is, and the home screen's bottom navigation. Each test
 * builds an activity, reads the Intent it started through its shadow, and builds the next activity
 * from that Intent, so the next screen gets the Intent the app itself built. session, newUser,
 * faktur and row are inherited from AppTestCase.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrero.fakturpajak.fragment.DataFragment;
import com.dalrero.fakturpajak.fragment.HomeFragment;
import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.Npwp;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

    @Test
    public void loginShowsItsFormWithoutSession() {
        // No session() call here, so the login form must stay up rather than finish.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.edt_no_hp).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.edt_pass).getVisibility());
        assertEquals("Login", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void savedSessionOpensHomeWithNewestTenFaktur() throws Exception {
        session(newUser());
        DBHelper db = new DBHelper(app);
        // Eleven faktur, numbered 01000000001 to 010000000011, all with the same creation time;
        // their dates cycle by i % 9 + 1, so i = 8 is dated 2021-03-09 and i = 9 is dated
        // 2021-03-01.
        for (int i = 1; i <= 11; i++) {
            db.addFaktur(faktur("0100000000" + i, "987654321098000", "2021-03-0" + (i % 9 + 1), "2021-03-05 10:00:00", "Y"));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session stored, login finishes itself and hands over to HomeActivity.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(shownFragment(home) instanceof HomeFragment);
        RecyclerView list = home.findViewById(R.id.rec_faktur_home);
        assertEquals(10, list.getAdapter().getItemCount());
        TextView first = row(list, 0).findViewById(R.id.txt_nomor_faktur);
        // Rows follow insertion order, newest first: row 0 is i = 11 although i = 8 has the latest
        // date and 01000000009 sorts highest as a string, and row 9 is i = 2, so i = 1 is the one
        // left out.
        assertEquals("010000000011", first.getText().toString());
        TextView last = row(list, 9).findViewById(R.id.txt_nomor_faktur);
        assertEquals("01000000002", last.getText().toString());
    }

    @Test
    public void navigationShowsDataAndOpensSettings() {
        new DBHelper(app).addNPWP(new Npwp("987654321098000", "CV MAJU JAYA", "JL. SUDIRMAN", "Y", "2021-03-05 10:00:00"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView navigation = home.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_data);
        // A fragment change is committed through the main looper, so the looper is idled before
        // the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownFragment(home) instanceof DataFragment);

        navigation.setSelectedItemId(R.id.navigation_pengaturan);
        // Pengaturan starts SettingActivity instead of swapping a fragment, and the bar keeps Data
        // as its selected item.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.id.navigation_data, navigation.getSelectedItemId());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        RecyclerView npwp = setting.findViewById(R.id.rec_npwp);
        assertEquals(1, npwp.getAdapter().getItemCount());
        TextView kode = row(npwp, 0).findViewById(R.id.txt_npwp);
        assertEquals("987654321098000", kode.getText().toString());
    }

    private static Fragment shownFragment(HomeActivity home) {
        // The fragment held by the home screen's container view.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
