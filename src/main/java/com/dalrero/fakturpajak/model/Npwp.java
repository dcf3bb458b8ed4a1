package com.dalrero.fakturpajak.model;

/**
 * One row of the npwp table. statusNpwp is "N" (not yet sent), "U" (edited, not yet sent) or "Y"
 * (synced); selected is the row's checkbox in the settings list.
 */
public class Npwp {
    private String kodeNpwp, namaNpwp, alamatNpwp, statusNpwp, tglBuat;
    private boolean selected;

    public Npwp(String kodeNpwp, String namaNpwp, String alamatNpwp, String statusNpwp, String tglBuat) {
        this.kodeNpwp = kodeNpwp;
        this.namaNpwp = namaNpwp;
        this.alamatNpwp = alamatNpwp;
        this.statusNpwp = statusNpwp;
        this.tglBuat = tglBuat;
    }

    /**
     * The edited fields only, for DBHelper.updateNpwp.
     */
    public Npwp(String namaNpwp, String alamatNpwp, String statusNpwp) {
        this(null, namaNpwp, alamatNpwp, statusNpwp, null);
    }

    public String getKodeNpwp() {
        return kodeNpwp;
    }

    public String getNamaNpwp() {
        return namaNpwp;
    }

    public String getAlamatNpwp() {
        return alamatNpwp;
    }

    public String getStatusNpwp() {
        return statusNpwp;
    }

    public void setStatusNpwp(String statusNpwp) {
        this.statusNpwp = statusNpwp;
    }

    public String getTglBuat() {
        return tglBuat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
