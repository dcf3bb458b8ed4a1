/*
 * Immutable session value, built from a server reply, saved field by field and rebuilt from
 * SharedPreferences on each read.
 */
package com.dalrero.fakturpajak.model;

/**
 * The logged-in user as the server returns it; SharedPrefManager keeps it between starts.
 */
public class User {
    /**
     * There are no setters, so a changed session means building a new User and saving it again.
     */
    private int id;
    private String noHp, email, nama, token;

    public User(int id, String noHp, String email, String nama, String token) {
        this.id = id;
        this.noHp = noHp;
        this.email = email;
        this.nama = nama;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getNoHp() {
        return noHp;
    }

    public String getEmail() {
        return email;
    }

    public String getNama() {
        return nama;
    }

    public String getToken() {
        return token;
    }
}
