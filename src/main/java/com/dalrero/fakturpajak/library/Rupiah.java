package com.dalrero.fakturpajak.library;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Amounts shown in Indonesian Rupiah, e.g. 1500000 as "Rp1.500.000,00".
 */
public class Rupiah {
    public static final NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
}
