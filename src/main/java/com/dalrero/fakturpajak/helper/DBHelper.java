/*
 * Stores tax invoices, their line items and taxpayer records in a local SQLite database with three
 * tables created together in onCreate. Add methods copy a model object into ContentValues and
 * insert one row. Read methods query and rebuild model objects from the cursor by column position,
 * so the CREATE TABLE column order, each projection and each model constructor must stay in step.
 * Invoices and line items are linked only by the text column fakturKd, with no foreign key. Update
 * and delete methods match rows by invoice number or taxpayer code.
 */
package com.dalrero.fakturpajak.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrero.fakturpajak.model.DetailFaktur;
import com.dalrero.fakturpajak.model.Faktur;
import com.dalrero.fakturpajak.model.Npwp;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * here drops every table and all stored data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "fajaka.db";

    private static final String TABLE_FAKTUR = "faktur";
    private static final String TABLE_DETAIL_FAKTUR = "detail_faktur";
    private static final String TABLE_NPWP = "npwp";

    //column table faktur
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_KDJENISTRANSAKSI = "kdJenisTransaksi";
    private static final String COLUMN_NOMORFAKTUR = "nomorFaktur";
    private static final String COLUMN_TGLFAKTUR = "tanggalFaktur";

    private static final String COLUMN_NPWP_PENJUAL = "npwpPenjual";
    private static final String COLUMN_NAMA_PENJUAL = "namaPenjual";
    private static final String COLUMN_ALAMAT_PENJUAL = "alamatPenjual";

    private static final String COLUMN_NPWP_L_TRANSAKSI = "npwpLawanTransaksi";
    private static final String COLUMN_NAMA_L_TRANSAKSI = "namaLawanTransaksi";
    private static final String COLUMN_ALAMAT_L_TRANSAKSI = "alamatLawanTransaksi";

    private static final String COLUMN_STATUS_APP = "statusApproval";
    private static final String COLUMN_STATUS_FAKTUR = "statusFaktur";
    private static final String COLUMN_REFERENSI = "referensi";
    /**
     * The only INTEGER column of faktur besides id, and the only one the read methods fetch with
     * getInt, at index 13.
     */
    private static final String COLUMN_FGPENGGANTI = "fgPengganti";

    /**
     * The three invoice totals are stored as TEXT, unlike the REAL amounts in detail_faktur, so
     * any SQL comparison or sort on them would be by text rather than by number.
     */
    private static final String COLUMN_JML_DPP = "jumlahDpp";
    private static final String COLUMN_JML_PPN = "jumlahPpn";
    private static final String COLUMN_JML_PPNBM = "jumlahPpnBm";

    /**
     * tglBuat is shared by the faktur and npwp tables. In faktur, addFaktur fills it from
     * getTglFaktur, and getFakturNpwpFilter can filter on it.
     */
    private static final String COLUMN_TGL_CERATE = "tglBuat";
    /**
     * updateFakturStatus sets this to the text "Y".
     */
    private static final String COLUMN_STATUS_SYNC = "statusSync";

    private static final String COLUMN_MASA_PAJAK = "masaPajak";
    private static final String COLUMN_TAHUN_PAJAK = "tahunPajak";

    //column table detail_faktur
    private static final String COLUMN_FAKTURID = "fakturKd";
    private static final String COLUMN_NAM = "nama";
    private static final String COLUMN_HARGA_SATUAN = "hargaSatuan";
    private static final String COLUMN_JUMLAH_BARANG = "jumlahBarang";
    private static final String COLUMN_HARGA_TOTAL = "hargaTotal";
    private static final String COLUMN_DISKON = "diskon";
    private static final String COLUMN_DPP = "dpp";
    private static final String COLUMN_PPN = "ppn";
    private static final String COLUMN_TARIFPPNBM = "tarifPpnbm";
    private static final String COLUMN_PPNBM = "ppnbm";

    //column table npwp
    private static final String COLUMN_NPWP = "kodeNpwp";
    private static final String COLUMN_NAMA_NPWP = "namaNpwp";
    private static final String COLUMN_ALAMAT_NPWP = "alamatNpwp";
    private static final String COLUMN_STATUS_NPWP = "statusNpwp";

    /**
     * Nothing is opened here: the file is created or upgraded on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions SELECT * returns, which getFaktur and
        // getFakturNpwpFilter read by index: id at 0, fgPengganti at 13, tahunPajak at 20.
        String CREATE_FAKTUR_TABLE = "CREATE TABLE " + TABLE_FAKTUR +
                "(" +
                COLUMN_ID + " " + " INTEGER PRIMARY KEY," +
                COLUMN_KDJENISTRANSAKSI + " TEXT," +
                COLUMN_NOMORFAKTUR + " TEXT," +
                COLUMN_TGLFAKTUR + " TEXT," +
                COLUMN_NPWP_PENJUAL + " TEXT," +
                COLUMN_NAMA_PENJUAL + " TEXT," +
                COLUMN_ALAMAT_PENJUAL + " TEXT," +
                COLUMN_NPWP_L_TRANSAKSI + " TEXT," +
                COLUMN_NAMA_L_TRANSAKSI + " TEXT," +
                COLUMN_ALAMAT_L_TRANSAKSI + " TEXT," +
                COLUMN_STATUS_APP + " TEXT," +
                COLUMN_STATUS_FAKTUR + " TEXT," +
                COLUMN_REFERENSI + " TEXT," +
                COLUMN_FGPENGGANTI + " INTEGER," +
                COLUMN_JML_DPP + " TEXT," +
                COLUMN_JML_PPN + " TEXT," +
                COLUMN_JML_PPNBM + " TEXT," +
                COLUMN_TGL_CERATE + " TEXT," +
                COLUMN_STATUS_SYNC + " TEXT," +
                COLUMN_MASA_PAJAK + " TEXT," +
                COLUMN_TAHUN_PAJAK + " TEXT" +
                ")";

        // No primary key and no uniqueness rule, so an identical line item inserted twice is kept
        // as two rows. The amounts are REAL and are read back as doubles.
        String CREATE_DETAIL_FAKTUR_TABLE = "CREATE TABLE " + TABLE_DETAIL_FAKTUR +
                "(" +
                COLUMN_FAKTURID + " TEXT," +
                COLUMN_NAM + " TEXT," +
                COLUMN_HARGA_SATUAN + " REAL," +
                COLUMN_JUMLAH_BARANG + " REAL," +
                COLUMN_HARGA_TOTAL + " REAL," +
                COLUMN_DISKON + " REAL," +
                COLUMN_DPP + " REAL," +
                COLUMN_PPN + " REAL," +
                COLUMN_TARIFPPNBM + " REAL," +
                COLUMN_PPNBM + " REAL" +
                ")";

        // getNpwp reads SELECT * by index, so kodeNpwp must stay at 1 and tglBuat at 5, after id
        // at 0.
        String CREATE_NPWP_TABLE = "CREATE TABLE " + TABLE_NPWP +
                "(" +
                COLUMN_ID + " " + " INTEGER PRIMARY KEY," +
                COLUMN_NPWP + " TEXT," +
                COLUMN_NAMA_NPWP + " TEXT," +
                COLUMN_ALAMAT_NPWP + " TEXT," +
                COLUMN_STATUS_NPWP + " TEXT," +
                COLUMN_TGL_CERATE + " TEXT" +
                ")";

        // SQLiteOpenHelper runs onCreate inside a transaction, so if one statement throws, none of
        // the three tables is kept.
        db.execSQL(CREATE_FAKTUR_TABLE);
        db.execSQL(CREATE_DETAIL_FAKTUR_TABLE);
        db.execSQL(CREATE_NPWP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted. Every upgrade drops all three tables and
        // rebuilds them empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAKTUR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAIL_FAKTUR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NPWP);

        onCreate(db);
    }

    /**
     * id is left out of the values so SQLite assigns it. Nothing checks for an existing
     * nomorFaktur, so a repeated number is stored as another row. cekFaktur reports whether a
     * number is already present.
     */
    public void addFaktur(Faktur faktur) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_KDJENISTRANSAKSI, faktur.getKdJenisTransaksi());
        values.put(COLUMN_NOMORFAKTUR, faktur.getNomorFaktur());
        values.put(COLUMN_TGLFAKTUR, faktur.getTanggalFaktur());
        values.put(COLUMN_NPWP_PENJUAL, faktur.getNpwpPenjual());
        values.put(COLUMN_NAMA_PENJUAL, faktur.getNamaPenjual());
        values.put(COLUMN_ALAMAT_PENJUAL, faktur.getAlamatPenjual());
        values.put(COLUMN_NPWP_L_TRANSAKSI, faktur.getNpwpLawanTransaksi());
        values.put(COLUMN_NAMA_L_TRANSAKSI, faktur.getNamaLawanTransaksi());
        values.put(COLUMN_ALAMAT_L_TRANSAKSI, faktur.getAlamatLawanTransaksi());
        values.put(COLUMN_STATUS_APP, faktur.getStatusApproval());
        values.put(COLUMN_STATUS_FAKTUR, faktur.getStatusFaktur());
        values.put(COLUMN_REFERENSI, faktur.getReferensi());
        values.put(COLUMN_FGPENGGANTI, faktur.getFgPengganti());
        values.put(COLUMN_JML_DPP, faktur.getJumlahDpp());
        values.put(COLUMN_JML_PPN, faktur.getJumlahPpn());
        values.put(COLUMN_JML_PPNBM, faktur.getJumlahPpnBm());
        values.put(COLUMN_STATUS_SYNC, faktur.getStatusSync());
        // The tglBuat column takes getTglFaktur. This is separate from tanggalFaktur, which is
        // filled from getTanggalFaktur above.
        values.put(COLUMN_TGL_CERATE, faktur.getTglFaktur());
        values.put(COLUMN_MASA_PAJAK, faktur.getMasaPajak());
        values.put(COLUMN_TAHUN_PAJAK, faktur.getTahunPajak());

        // insert reports failure by returning -1 rather than throwing, and that value is not
        // passed back to the caller.
        db.insert(TABLE_FAKTUR, null, values);
        // After this close, the next method that calls getWritableDatabase or getReadableDatabase
        // opens the database again.
        db.close();
    }

    /**
     * Stores one line item under the key from getFakturKd. getDetailFaktur and
     * deleteDetailFakturId later match on that exact text.
     */
    public void addDetailFaktur(DetailFaktur faktur) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_FAKTURID, faktur.getFakturKd());
        values.put(COLUMN_NAM, faktur.getNama());
        values.put(COLUMN_HARGA_SATUAN, faktur.getHargaSatuan());
        values.put(COLUMN_JUMLAH_BARANG, faktur.getJumlahBarang());
        values.put(COLUMN_HARGA_TOTAL, faktur.getHargaTotal());
        values.put(COLUMN_DISKON, faktur.getDiskon());
        values.put(COLUMN_DPP, faktur.getDpp());
        values.put(COLUMN_PPN, faktur.getPpn());
        values.put(COLUMN_TARIFPPNBM, faktur.getTarifPpnbm());
        values.put(COLUMN_PPNBM, faktur.getPpnbm());

        db.insert(TABLE_DETAIL_FAKTUR, null, values);
        db.close();
    }

    /**
     * Inserts one taxpayer row. kodeNpwp has no uniqueness rule, so a repeated code becomes a
     * second row; cekNpwp reports whether a code is already stored.
     */
    public void addNPWP(Npwp npwp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NPWP, npwp.getKodeNpwp());
        values.put(COLUMN_NAMA_NPWP, npwp.getNamaNpwp());
        values.put(COLUMN_ALAMAT_NPWP, npwp.getAlamatNpwp());
        values.put(COLUMN_STATUS_NPWP, npwp.getStatusNpwp());
        values.put(COLUMN_TGL_CERATE, npwp.getTglBuat());

        db.insert(TABLE_NPWP, null, values);
        db.close();
    }

    /**
     * Looks up one invoice by its number and rebuilds it from the projection below.
     */
    public Faktur getFakturID(String nomorFaktur) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_FAKTUR,
                new String[]{
                        COLUMN_ID, COLUMN_KDJENISTRANSAKSI, COLUMN_NOMORFAKTUR, COLUMN_TGLFAKTUR,
                        COLUMN_NPWP_PENJUAL, COLUMN_NAMA_PENJUAL, COLUMN_ALAMAT_PENJUAL, COLUMN_NPWP_L_TRANSAKSI,
                        COLUMN_NAMA_L_TRANSAKSI, COLUMN_ALAMAT_L_TRANSAKSI, COLUMN_STATUS_APP, COLUMN_STATUS_FAKTUR,
                        COLUMN_REFERENSI, COLUMN_FGPENGGANTI, COLUMN_JML_DPP, COLUMN_JML_PPN, COLUMN_JML_PPNBM,
                        COLUMN_TGL_CERATE, COLUMN_STATUS_SYNC, COLUMN_MASA_PAJAK, COLUMN_TAHUN_PAJAK
                }, COLUMN_NOMORFAKTUR + "=?",
                new String[]{nomorFaktur}, null, null, null, null);

        // No matching row returns null, so the caller can report that the faktur is not found.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Indices 1 to 20 follow the projection above and skip id at 0. Index 13 is fgPengganti,
        // the only INTEGER read here. If several rows match, only the first is used.
        Faktur faktur = new Faktur(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
                cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));
        cursor.close();

        return faktur;
    }

    /**
     * Only the row count decides the result. The projected columns are never read, so their list
     * does not affect it.
     */
    public Boolean cekFaktur(String nomorFaktur) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_FAKTUR,
                new String[]{
                        COLUMN_ID, COLUMN_KDJENISTRANSAKSI, COLUMN_NOMORFAKTUR, COLUMN_TGLFAKTUR,
                        COLUMN_NPWP_PENJUAL, COLUMN_NAMA_PENJUAL, COLUMN_ALAMAT_PENJUAL, COLUMN_NPWP_L_TRANSAKSI,
                        COLUMN_NAMA_L_TRANSAKSI, COLUMN_ALAMAT_L_TRANSAKSI, COLUMN_STATUS_APP, COLUMN_STATUS_FAKTUR,
                        COLUMN_REFERENSI, COLUMN_FGPENGGANTI, COLUMN_JML_DPP, COLUMN_JML_PPN, COLUMN_JML_PPNBM,
                        COLUMN_TGL_CERATE, COLUMN_STATUS_SYNC
                }, COLUMN_NOMORFAKTUR + "=?",
                new String[]{nomorFaktur}, null, null, null, null);

        if (cursor != null) {
            // getCount counts every matching row, so two invoices with the same number still give
            // true.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses the same count-only test as cekFaktur, applied to kodeNpwp in the npwp table.
     */
    public Boolean cekNpwp(String kodeNpwp) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NPWP,
                new String[]{
                        COLUMN_NPWP, COLUMN_NAMA_NPWP, COLUMN_ALAMAT_NPWP,
                        COLUMN_STATUS_NPWP, COLUMN_TGL_CERATE,
                }, COLUMN_NPWP + "=?",
                new String[]{kodeNpwp}, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns every invoice with the largest id first, or an empty list when the table has no
     * rows.
     */
    public List<Faktur> getFaktur() {
        List<Faktur> fakturList = new ArrayList<Faktur>();

        // SELECT * depends on the CREATE TABLE column order for the indices below. Adding a column
        // anywhere but the end would shift them.
        String query = "SELECT * FROM " + TABLE_FAKTUR + " ORDER BY id DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // id at index 0 is skipped. The next 20 values go to the Faktur constructor in
                // table order, and only index 13 is read as an int.
                Faktur faktur = new Faktur(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));

                fakturList.add(faktur);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return fakturList;
    }

    /**
     * Lists invoices whose npwpLawanTransaksi equals the argument exactly, largest id first. A
     * value that matches no row gives an empty list.
     */
    public List<Faktur> getFakturNpwp(String npwp) {
        List<Faktur> fakturList = new ArrayList<Faktur>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_FAKTUR,
                new String[] { COLUMN_ID, COLUMN_KDJENISTRANSAKSI, COLUMN_NOMORFAKTUR, COLUMN_TGLFAKTUR,
                        COLUMN_NPWP_PENJUAL, COLUMN_NAMA_PENJUAL, COLUMN_ALAMAT_PENJUAL, COLUMN_NPWP_L_TRANSAKSI,
                        COLUMN_NAMA_L_TRANSAKSI, COLUMN_ALAMAT_L_TRANSAKSI, COLUMN_STATUS_APP, COLUMN_STATUS_FAKTUR,
                        COLUMN_REFERENSI, COLUMN_FGPENGGANTI, COLUMN_JML_DPP, COLUMN_JML_PPN, COLUMN_JML_PPNBM,
                        COLUMN_TGL_CERATE, COLUMN_STATUS_SYNC, COLUMN_MASA_PAJAK, COLUMN_TAHUN_PAJAK},
                COLUMN_NPWP_L_TRANSAKSI + "=?",
                new String[]{npwp}, null, null, "id DESC ", null);

        if (cursor.moveToFirst()) {
            do {
                Faktur faktur = new Faktur(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));

                fakturList.add(faktur);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return fakturList;
    }

    /**
     * Works like getFakturNpwp, but also restricts rows to a date range and caps how many rows are
     * returned.
     */
    public List<Faktur> getFakturNpwpFilter(String npwp, String dari, String sampai, int hasilFilter, int limit) {
        List<Faktur> fakturList = new ArrayList<Faktur>();

        // hasilFilter 1 filters on the creation date tglBuat. Any other value, 0 included, filters
        // on tanggalFaktur.
        String field = hasilFilter == 1 ? "tglBuat" : "tanggalFaktur";

        // SQLite date() reduces a value such as 'YYYY-MM-DD hh:mm:ss' to 'YYYY-MM-DD' and returns
        // NULL for text it cannot parse, so that row is excluded. BETWEEN compares the bounds as
        // text and includes both ends, so dari and sampai must use the YYYY-MM-DD form. limit is
        // appended as an int: 0 returns no rows, and a negative value removes the cap.
        String query = "SELECT * FROM " + TABLE_FAKTUR + " WHERE npwpLawanTransaksi =?" +
                " AND Date(" + field + ") BETWEEN ? AND ? " +
                " ORDER BY id DESC " +
                " LIMIT " + limit;

        SQLiteDatabase db = this.getWritableDatabase();
        // Placeholders are bound in order: npwp to npwpLawanTransaksi, then dari and sampai to the
        // two BETWEEN bounds.
        Cursor cursor = db.rawQuery(query, new String[]{npwp, dari, sampai});

        if (cursor.moveToFirst()) {
            do {
                Faktur faktur = new Faktur(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));

                fakturList.add(faktur);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return fakturList;
    }

    /**
     * The text limit becomes the LIMIT clause. For example, "10" returns the ten invoices with the
     * largest ids, and null adds no LIMIT, so every invoice is returned.
     */
    public List<Faktur> getFakturLimit(String limit) {
        List<Faktur> fakturList = new ArrayList<Faktur>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_FAKTUR,
                new String[] { COLUMN_ID, COLUMN_KDJENISTRANSAKSI, COLUMN_NOMORFAKTUR, COLUMN_TGLFAKTUR,
                        COLUMN_NPWP_PENJUAL, COLUMN_NAMA_PENJUAL, COLUMN_ALAMAT_PENJUAL, COLUMN_NPWP_L_TRANSAKSI,
                        COLUMN_NAMA_L_TRANSAKSI, COLUMN_ALAMAT_L_TRANSAKSI, COLUMN_STATUS_APP, COLUMN_STATUS_FAKTUR,
                        COLUMN_REFERENSI, COLUMN_FGPENGGANTI, COLUMN_JML_DPP, COLUMN_JML_PPN, COLUMN_JML_PPNBM,
                        COLUMN_TGL_CERATE, COLUMN_STATUS_SYNC, COLUMN_MASA_PAJAK, COLUMN_TAHUN_PAJAK},
                null,
                null, null, null, "id DESC ", limit);

        if (cursor.moveToFirst()) {
            do {
                Faktur faktur = new Faktur(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
                        cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));

                fakturList.add(faktur);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return fakturList;
    }

    /**
     * Returns the line items whose fakturKd equals idFaktur. No ORDER BY is given, so the row
     * order is whatever SQLite produces.
     */
    public List<DetailFaktur> getDetailFaktur(String idFaktur) {
        List<DetailFaktur> detailFakturList = new ArrayList<DetailFaktur>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_DETAIL_FAKTUR,
                new String[]{
                        COLUMN_FAKTURID, COLUMN_NAM, COLUMN_HARGA_SATUAN, COLUMN_JUMLAH_BARANG,
                        COLUMN_HARGA_TOTAL, COLUMN_DISKON, COLUMN_DPP, COLUMN_PPN,
                        COLUMN_TARIFPPNBM, COLUMN_PPNBM
                }, COLUMN_FAKTURID + "= ?",
                new String[]{idFaktur}, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // The projection starts at fakturKd, so indices begin at 0 here. The eight amounts
                // at 2 to 9 are read as doubles.
                DetailFaktur detailFaktur = new DetailFaktur(cursor.getString(0),
                        cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3),
                        cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6),
                        cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9));

                detailFakturList.add(detailFaktur);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return detailFakturList;
    }

    /**
     * Uses the same mapping as getDetailFaktur, but returns the line items of every invoice with
     * no filter or ordering.
     */
    public List<DetailFaktur> getDetailFakturr() {
        List<DetailFaktur> detailFakturList = new ArrayList<DetailFaktur>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_DETAIL_FAKTUR,
                new String[] {COLUMN_FAKTURID, COLUMN_NAM, COLUMN_HARGA_SATUAN, COLUMN_JUMLAH_BARANG, COLUMN_HARGA_TOTAL,
                        COLUMN_DISKON, COLUMN_DPP, COLUMN_PPN, COLUMN_TARIFPPNBM, COLUMN_PPNBM},
                null,
                null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                DetailFaktur detailFaktur = new DetailFaktur(cursor.getString(0), cursor.getString(1), cursor.getDouble(2),
                        cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6),
                        cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9));

                detailFakturList.add(detailFaktur);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return detailFakturList;
    }

    /**
     * Lists every stored taxpayer with the largest id first, or an empty list when none exist.
     */
    public List<Npwp> getNpwp() {
        List<Npwp> npwpList = new ArrayList<Npwp>();

        String query = "SELECT * FROM " + TABLE_NPWP + " ORDER BY id DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // SELECT * puts id at 0, so indices 1 to 5 are kodeNpwp, namaNpwp, alamatNpwp,
                // statusNpwp and tglBuat, passed in that order.
                Npwp npwp = new Npwp(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5));

                npwpList.add(npwp);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return npwpList;
    }

    /**
     * Sets statusSync to "Y" on every invoice with this number. Returns how many rows changed,
     * which is 0 when the number is not stored.
     */
    public int updateFakturStatus(String nomorFaktur) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS_SYNC, "Y");

        return db.update(TABLE_FAKTUR, values, COLUMN_NOMORFAKTUR + " = ?",
                new String[]{nomorFaktur});
    }

    /**
     * Copies only masaPajak and tahunPajak from the model. The nomorFaktur argument, not any
     * number held in the model, decides which rows change. Returns the count of changed rows.
     */
    public int updateMasaTahunFaktur(Faktur fakturModel, String nomorFaktur) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_MASA_PAJAK, fakturModel.getMasaPajak());
        values.put(COLUMN_TAHUN_PAJAK, fakturModel.getTahunPajak());

        return db.update(TABLE_FAKTUR, values, COLUMN_NOMORFAKTUR + " = ?",
                new String[]{nomorFaktur});
    }

    /**
     * Changes name, address and status on rows with this code. kodeNpwp itself and tglBuat keep
     * their stored values.
     */
    public int updateNpwp(Npwp npwpModel, String kodeNpwp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAMA_NPWP, npwpModel.getNamaNpwp());
        values.put(COLUMN_ALAMAT_NPWP, npwpModel.getAlamatNpwp());
        values.put(COLUMN_STATUS_NPWP, npwpModel.getStatusNpwp());

        return db.update(TABLE_NPWP, values, COLUMN_NPWP + " = ?",
                new String[]{kodeNpwp});
    }

    /**
     * Sets only statusNpwp, without needing a full Npwp model. Returns the number of rows matched
     * by the code.
     */
    public int updateStatusNpwp(String nomorNpwp, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS_NPWP, status);

        return db.update(TABLE_NPWP, values, COLUMN_NPWP + " = ?",
                new String[]{nomorNpwp});
    }

    /**
     * Removes the invoice rows with this number. Their line items, keyed separately by fakturKd,
     * stay until deleteDetailFakturId is called with the same key.
     */
    public void deleteFakturId(String nomorFaktur) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_FAKTUR, COLUMN_NOMORFAKTUR + " = ?",
                new String[]{nomorFaktur});
        db.close();
    }

    /**
     * Removes every npwp row with this code. Invoices that hold the code in npwpLawanTransaksi are
     * left unchanged.
     */
    public void deleteNpwpId(String nomorNpwp) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NPWP, COLUMN_NPWP + " = ?",
                new String[]{nomorNpwp});
        db.close();
    }

    /**
     * Removes every line item whose fakturKd equals idFaktur exactly. Rows under other keys are
     * left unchanged.
     */
    public void deleteDetailFakturId(String idFaktur) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_DETAIL_FAKTUR, COLUMN_FAKTURID + " = ?",
                new String[]{idFaktur});
        db.close();
    }

    /**
     * Empties faktur but keeps the table. Without AUTOINCREMENT, new rows start again from id 1.
     * detail_faktur is cleared separately by deleteDetailFaktur.
     */
    public void deleteFaktur() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_FAKTUR;
        db.execSQL(sql);
    }

    /**
     * Empties every line item regardless of its fakturKd. The invoice rows in faktur are not
     * touched.
     */
    public void deleteDetailFaktur() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_DETAIL_FAKTUR;
        db.execSQL(sql);
    }

    /**
     * Empties the npwp table but keeps its structure. Unlike the single-row deletes, this does not
     * close the connection afterwards.
     */
    public void deleteNpwp() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_NPWP;
        db.execSQL(sql);
    }
}
