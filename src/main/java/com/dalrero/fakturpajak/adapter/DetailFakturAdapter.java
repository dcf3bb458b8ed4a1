/*
 * Feeds a RecyclerView with invoice line items. Each row inflates list_detail, the view holder
 * looks up its nine TextViews once, and binding writes one DetailFaktur into them. Money fields go
 * through the shared Rupiah formatter, while quantity and discount are shown in their plain
 * String.valueOf form.
 */
package com.dalrero.fakturpajak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrero.fakturpajak.R;
import com.dalrero.fakturpajak.library.Rupiah;
import com.dalrero.fakturpajak.model.DetailFaktur;

import java.util.ArrayList;
import java.util.List;

public class DetailFakturAdapter extends RecyclerView.Adapter<DetailFakturAdapter.FAViewHolder>{
    /**
     * Each adapter keeps the list it was given, so a second adapter leaves the first one's rows as
     * they were.
     */
    public List<DetailFaktur> fakturList = new ArrayList<>();
    private Context context;

    /**
     * The constructor stores the given list reference in place of the field's initial empty list,
     * and later binds and counts read that same reference, so a caller that changes it must notify
     * the adapter.
     */
    public DetailFakturAdapter(List<DetailFaktur> fakturList, Context context) {
        this.fakturList = fakturList;
        this.context = context;
    }


    @Override
    public FAViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds the row to the
        // parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_detail, parent, false);
        return new FAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FAViewHolder holder, int position) {
        holder.txt_nama.setText(fakturList.get(position).getNama());
        holder.txt_harga_satuan.setText(Rupiah.formatRupiah.format(fakturList.get(position).getHargaSatuan()));
        // Quantity and discount skip the currency formatter and show the value's plain string
        // form.
        holder.txt_jumlah_barang.setText(String.valueOf(fakturList.get(position).getJumlahBarang()));
        holder.txt_harga_total.setText(Rupiah.formatRupiah.format(fakturList.get(position).getHargaTotal()));
        holder.txt_diskon.setText(String.valueOf(fakturList.get(position).getDiskon()));
        holder.txt_dpp.setText(Rupiah.formatRupiah.format(fakturList.get(position).getDpp()));
        holder.txt_ppn.setText(Rupiah.formatRupiah.format(fakturList.get(position).getPpn()));
        holder.txt_tarif_ppn_bm.setText(Rupiah.formatRupiah.format(fakturList.get(position).getTarifPpnbm()));
        holder.txt_ppn_bm.setText(Rupiah.formatRupiah.format(fakturList.get(position).getPpnbm()));
    }

    @Override
    public int getItemCount() {
        // Item count follows this adapter's list.
        return fakturList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder is static, so it keeps no reference to the adapter, and its nine lookups run once
     * per created row and are then reused on every rebind.
     */
    public static class FAViewHolder extends RecyclerView.ViewHolder{
        TextView txt_nama, txt_harga_satuan, txt_jumlah_barang, txt_harga_total, txt_diskon, txt_dpp, txt_ppn, txt_tarif_ppn_bm, txt_ppn_bm;
        public FAViewHolder(View view){
            super(view);
            txt_nama = view.findViewById(R.id.txt_list_detail_nama);
            txt_harga_satuan = view.findViewById(R.id.txt_harga_satuan);
            txt_jumlah_barang = view.findViewById(R.id.txt_juml_barang);
            txt_harga_total = view.findViewById(R.id.txt_harga_total);
            txt_diskon = view.findViewById(R.id.txt_diskon);
            txt_dpp = view.findViewById(R.id.txt_dpp);
            txt_ppn = view.findViewById(R.id.txt_list_ppn);
            txt_tarif_ppn_bm = view.findViewById(R.id.txt_tarif_ppn_bm);
            txt_ppn_bm = view.findViewById(R.id.txt_ppn_bm);
        }
    }
}
