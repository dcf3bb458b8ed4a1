/*
 * Holds one item line of a faktur as plain values. Nothing is computed or checked, so the totals
 * must already be consistent when the line is built.
 */
package com.dalrero.fakturpajak.model;

/**
 * One line of a faktur; fakturKd is the nomor faktur of its header.
 */
public class DetailFaktur {
    /**
     * fakturKd ties the line to its header by nomor faktur. Lines are fetched by that key, and
     * they are removed when their faktur is deleted.
     */
    private String fakturKd, nama;
    /**
     * Amounts are kept exactly as passed in. The tests build lines such as harga 1000 × jumlah 2 =
     * total 2000, dpp 2000 and ppn 200, with no diskon or PPnBM.
     */
    private double hargaSatuan, jumlahBarang, hargaTotal, diskon, dpp, ppn, tarifPpnbm, ppnbm;

    public DetailFaktur(String fakturKd, String nama, double hargaSatuan, double jumlahBarang, double hargaTotal,
                        double diskon, double dpp, double ppn, double tarifPpnbm, double ppnbm) {
        this.fakturKd = fakturKd;
        this.nama = nama;
        this.hargaSatuan = hargaSatuan;
        this.jumlahBarang = jumlahBarang;
        this.hargaTotal = hargaTotal;
        this.diskon = diskon;
        this.dpp = dpp;
        this.ppn = ppn;
        this.tarifPpnbm = tarifPpnbm;
        this.ppnbm = ppnbm;
    }

    public String getFakturKd() {
        return fakturKd;
    }

    public String getNama() {
        return nama;
    }

    public double getHargaSatuan() {
        return hargaSatuan;
    }

    public double getJumlahBarang() {
        return jumlahBarang;
    }

    public double getHargaTotal() {
        return hargaTotal;
    }

    public double getDiskon() {
        return diskon;
    }

    public double getDpp() {
        return dpp;
    }

    public double getPpn() {
        return ppn;
    }

    public double getTarifPpnbm() {
        return tarifPpnbm;
    }

    public double getPpnbm() {
        return ppnbm;
    }
}
