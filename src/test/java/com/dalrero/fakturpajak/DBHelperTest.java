/*
 * Checks that each DBHelper read closes its cursor by comparing Robolectric's CloseGuard error
 * count before and after a round of queries. It also checks that looking up an absent nomor yields
 * null.
 */
package com.dalrero.fakturpajak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrero.fakturpajak.helper.DBHelper;
import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Npwp;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

/** The store that every screen reads through. */
public class DBHelperTest extends AppTestCase {
    private static long openCursors() {
        // Only reports naming AbstractCursor.close are counted, so unrelated close-guard errors
        // don't affect the result.
        return ShadowCloseGuard.getErrors().stream()
                .filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor.close")).count();
    }

    @Test
    public void everyQueryClosesItsCursorAndAMissingFakturIsNull() {
        DBHelper db = new DBHelper(app);
        db.addNPWP(new Npwp("987654321098000", "CV MAJU", "JL. MAJU", "Y", "2021-01-01 08:00:00"));
        db.addFaktur(faktur("0100000000001", "987654321098000", "2021-03-05", "2021-03-06 09:00:00", "N"));
        db.addDetailFaktur(new DetailFaktur("0100000000001", "KERTAS", 1000, 2, 2000, 0, 2000, 200, 0, 0));
        // Taken after the inserts, so only the queries below can change the count.
        long before = openCursors();

        assertNull(db.getFakturID("0100000000404"));
        assertEquals("N", db.getFakturID("0100000000001").getStatusSync());
        // Where a key applies, each query runs for a present and an absent one; results are
        // ignored and only the cursor count matters.
        db.cekFaktur("0100000000001");
        db.cekFaktur("0100000000404");
        db.cekNpwp("987654321098000");
        db.cekNpwp("111111111111000");
        db.getFaktur();
        db.getFakturNpwp("987654321098000");
        db.getFakturNpwpFilter("987654321098000", "2021-03-01", "2021-03-31", 2, 10);
        db.getFakturLimit("10");
        db.getDetailFaktur("0100000000001");
        db.getDetailFakturr();
        db.getNpwp();
        assertEquals(before, openCursors());
    }
}
