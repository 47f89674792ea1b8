/*
 * Holds one Suplier record that Gson reads and writes through its private fields, using the key in
 * each annotation, while other code goes through the plain getters and setters.
 */
package com.app.okasir.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Java bean: callers use both its setters (setNama) and Kotlin property reads (nama).
 */
public class Suplier {

    /**
     * Gson reaches these private fields by reflection, so the annotations take effect on the
     * fields, not on the accessors below.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("id_client")
    private String idClient;

    @SerializedName("nama")
    private String nama;

    @SerializedName("alamat")
    private String alamat;

    @SerializedName("telepon")
    private String telepon;

    @SerializedName("email")
    private String email;

    /**
     * Each accessor only reads or writes its field with no check, so null passes through
     * unchanged.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIdClient() { return idClient; }
    public void setIdClient(String idClient) { this.idClient = idClient; }
    public String getNama() { return nama; }
    public void setNama(String nama) { this.nama = nama; }
    public String getAlamat() { return alamat; }
    public void setAlamat(String alamat) { this.alamat = alamat; }
    public String getTelepon() { return telepon; }
    public void setTelepon(String telepon) { this.telepon = telepon; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
