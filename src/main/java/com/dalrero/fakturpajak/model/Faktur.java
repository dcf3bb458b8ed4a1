/*
 * Carries a faktur pajak header between the local database, the list screens, upload and export.
 * The two full constructors fill every column and differ only in the initial tick. The two partial
 * ones set just what one update or delete needs and leave the rest null. After construction, only
 * statusSync and selected can change, through their setters.
 */
package com.dalrero.fakturpajak.model;

/**
 * One row of the faktur table. tglFaktur is the tglBuat column (the scan date), tanggalFaktur the
 * date on the invoice; statusSync is "N" until the faktur is uploaded, then "Y". selected is the
 * row's checkbox in the data list.
 */
public class Faktur {
    /**
     * Every text column, NPWPs and nomor included, is a String, so leading zeros such as those in
     * an NPWP starting with 0 are kept.
     */
    private String kdJenisTransaksi, nomorFaktur, tanggalFaktur, npwpPenjual, namaPenjual, alamatPenjual,
            npwpLawanTransaksi, namaLawanTransaksi, alamatLawanTransaksi, statusApproval, statusFaktur, referensi;
    /**
     * The only int column; the test data and the export row carry 0 here.
     */
    private int fgPengganti;
    /**
     * Totals, masa and tahun are Strings as well, e.g. jumlahDpp "1000000" and masaPajak "3". Any
     * code that sums or compares them has to parse them first.
     */
    private String jumlahDpp, jumlahPpn, jumlahPpnBm, tglFaktur, statusSync, masaPajak, tahunPajak;
    /**
     * False unless the second full constructor or setSelected sets it.
     */
    private boolean selected;

    public Faktur(String kdJenisTransaksi, String nomorFaktur, String tanggalFaktur, String npwpPenjual,
                  String namaPenjual, String alamatPenjual, String npwpLawanTransaksi, String namaLawanTransaksi,
                  String alamatLawanTransaksi, String statusApproval, String statusFaktur, String referensi,
                  int fgPengganti, String jumlahDpp, String jumlahPpn, String jumlahPpnBm, String tglFaktur,
                  String statusSync, String masaPajak, String tahunPajak) {
        this.kdJenisTransaksi = kdJenisTransaksi;
        this.nomorFaktur = nomorFaktur;
        this.tanggalFaktur = tanggalFaktur;
        this.npwpPenjual = npwpPenjual;
        this.namaPenjual = namaPenjual;
        this.alamatPenjual = alamatPenjual;
        this.npwpLawanTransaksi = npwpLawanTransaksi;
        this.namaLawanTransaksi = namaLawanTransaksi;
        this.alamatLawanTransaksi = alamatLawanTransaksi;
        this.statusApproval = statusApproval;
        this.statusFaktur = statusFaktur;
        this.referensi = referensi;
        this.fgPengganti = fgPengganti;
        this.jumlahDpp = jumlahDpp;
        this.jumlahPpn = jumlahPpn;
        this.jumlahPpnBm = jumlahPpnBm;
        this.tglFaktur = tglFaktur;
        this.statusSync = statusSync;
        this.masaPajak = masaPajak;
        this.tahunPajak = tahunPajak;
    }

    public Faktur(String kdJenisTransaksi, String nomorFaktur, String tanggalFaktur, String npwpPenjual,
                  String namaPenjual, String alamatPenjual, String npwpLawanTransaksi, String namaLawanTransaksi,
                  String alamatLawanTransaksi, String statusApproval, String statusFaktur, String referensi,
                  int fgPengganti, String jumlahDpp, String jumlahPpn, String jumlahPpnBm, String tglFaktur,
                  String statusSync, boolean selected, String masaPajak, String tahunPajak) {
        // Delegates so the twenty columns are assigned in one place; the tick is the only extra.
        this(kdJenisTransaksi, nomorFaktur, tanggalFaktur, npwpPenjual, namaPenjual, alamatPenjual,
                npwpLawanTransaksi, namaLawanTransaksi, alamatLawanTransaksi, statusApproval, statusFaktur,
                referensi, fgPengganti, jumlahDpp, jumlahPpn, jumlahPpnBm, tglFaktur, statusSync, masaPajak,
                tahunPajak);
        this.selected = selected;
    }

    /**
     * Masa and tahun pajak only, for DBHelper.updateMasaTahunFaktur.
     */
    public Faktur(String masaPajak, String tahunPajak) {
        // Every other reference field stays null and fgPengganti stays 0, so only the two pajak
        // getters return data on such an object.
        this.masaPajak = masaPajak;
        this.tahunPajak = tahunPajak;
    }

    /**
     * The number and the tick only, for deleting.
     */
    public Faktur(String nomorFaktur, boolean selected) {
        // Here too all other fields stay null, so only getNomorFaktur and isSelected carry data.
        this.nomorFaktur = nomorFaktur;
        this.selected = selected;
    }

    public String getKdJenisTransaksi() {
        return kdJenisTransaksi;
    }

    public String getNomorFaktur() {
        return nomorFaktur;
    }

    public String getTanggalFaktur() {
        return tanggalFaktur;
    }

    public String getNpwpPenjual() {
        return npwpPenjual;
    }

    public String getNamaPenjual() {
        return namaPenjual;
    }

    public String getAlamatPenjual() {
        return alamatPenjual;
    }

    public String getNpwpLawanTransaksi() {
        return npwpLawanTransaksi;
    }

    public String getNamaLawanTransaksi() {
        return namaLawanTransaksi;
    }

    public String getAlamatLawanTransaksi() {
        return alamatLawanTransaksi;
    }

    public String getStatusApproval() {
        return statusApproval;
    }

    public String getStatusFaktur() {
        return statusFaktur;
    }

    public String getReferensi() {
        return referensi;
    }

    public int getFgPengganti() {
        return fgPengganti;
    }

    public String getJumlahDpp() {
        return jumlahDpp;
    }

    public String getJumlahPpn() {
        return jumlahPpn;
    }

    public String getJumlahPpnBm() {
        return jumlahPpnBm;
    }

    public String getTglFaktur() {
        return tglFaktur;
    }

    public String getStatusSync() {
        return statusSync;
    }

    /**
     * Changes only this object; the stored row is not touched by this call.
     */
    public void setStatusSync(String statusSync) {
        this.statusSync = statusSync;
    }

    public String getMasaPajak() {
        return masaPajak;
    }

    public String getTahunPajak() {
        return tahunPajak;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Holds the row checkbox state for this object alone.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
