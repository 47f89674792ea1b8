/*
 * Manages the app's single local SQLite database. One helper instance per process creates six
 * tables the first time the file is opened, and callers reach it through getInstance. The tables
 * that hold cart items share one set of item columns. TABLE_TRANSAKSI_SIMPAN adds ID_SIMPAN, which
 * points at a TABLE_CART_DRAFT row's ID_, and the detail table adds ID_PENJUALAN. Schema changes
 * only take effect after the version number passed to the superclass is raised, which triggers
 * onUpgrade.
 */
package com.app.okasir.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

/**
 * The database file name and schema version 1 go to Anko's ManagedSQLiteOpenHelper, which opens
 * the connection when a use block needs it and shares it between nested use blocks.
 */
class DBHelper (ctx: Context
) : ManagedSQLiteOpenHelper(ctx, "SurmekoOff.db", null, 1) {

    companion object {
        /**
         * Kept for the life of the process. It is built from the application context, so the
         * helper never holds on to an Activity.
         */
        private var instance: DBHelper? = null

        /**
         * Synchronized so that two threads calling at once cannot both see null and build two
         * helpers over the same file.
         */
        @Synchronized
        fun getInstance(ctx: Context): DBHelper {
            if (instance == null) {
                instance = DBHelper(ctx.applicationContext)
            }
            return instance as DBHelper
        }
    }

    /**
     * SQLite calls this only when the file has no schema yet. The true argument makes each
     * statement CREATE TABLE IF NOT EXISTS. AUTOINCREMENT keys are never reused after deletes, so
     * a new draft never gets the ID_ of a removed one.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.createTable("TABLE_PROFIL", true,
                "ID_" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "NAMA_LENGKAP" to TEXT,
                "USERNAME" to TEXT,
                "EMAIL" to TEXT,
                "ID_CLIENT" to TEXT,
                "ID_USER" to TEXT,
                "ALAMAT" to TEXT,
                "STATUS" to TEXT,
                "PIN_STATUS" to TEXT,
                "LOGO" to TEXT,
                "ID_CABANG" to TEXT,
                "CABANG" to TEXT,
                "NAMA_USAHA" to TEXT)

        db?.createTable("TABLE_TRANSAKSI", true,
                "ID_" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "NAMA_BARANG" to TEXT,
                "KATEGORI" to TEXT,
                "FOTO" to TEXT,
                "KODE_BARCODE" to TEXT,
                "TOTAL_STOK" to INTEGER,
                "HARGA_JUAL" to INTEGER,
                "HARGA_BELI" to INTEGER,
                "DISKON" to INTEGER,
                "ID_BARANG" to TEXT,
                "JUMLAH" to INTEGER,
                "JUMLAH_HARGA" to INTEGER,
                "STOK_STATUS" to TEXT)

        // Has the same item columns as TABLE_TRANSAKSI plus ID_SIMPAN. simpanPesanan fills
        // ID_SIMPAN with the new TABLE_CART_DRAFT row's ID_, so all items of one saved order can
        // be selected or deleted together.
        db?.createTable("TABLE_TRANSAKSI_SIMPAN", true,
                "ID_" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "NAMA_BARANG" to TEXT,
                "KATEGORI" to TEXT,
                "FOTO" to TEXT,
                "KODE_BARCODE" to TEXT,
                "TOTAL_STOK" to INTEGER,
                "HARGA_JUAL" to INTEGER,
                "HARGA_BELI" to INTEGER,
                "DISKON" to INTEGER,
                "ID_BARANG" to TEXT,
                "JUMLAH" to INTEGER,
                "JUMLAH_HARGA" to INTEGER,
                "STOK_STATUS" to TEXT,
                "ID_SIMPAN" to INTEGER)

        // Header row of a saved order. Its ID_ is the key that item rows in TABLE_TRANSAKSI_SIMPAN
        // refer to through ID_SIMPAN.
        db?.createTable("TABLE_CART_DRAFT", true,
                "ID_" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "ID_CLIENT" to TEXT,
                "ID_CABANG" to TEXT,
                "NAMA" to TEXT,
                "KETERANGAN" to TEXT,
                "TANGGAL" to TEXT,
                "STATUS" to TEXT)

        db?.createTable("TABLE_TRANSAKSI_PENJUALAN", true,
                "ID_" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "STATUS_SYNC" to INTEGER,
                "TANGGAL" to TEXT,
                "ID_CLIENT" to TEXT,
                "ID_CABANG" to TEXT,
                "ID_USER" to TEXT,
                "ID_DISKON" to TEXT,
                "PELANGGAN" to TEXT,
                "JUMLAH_BARANG" to INTEGER,
                "TOTAL_HARGA" to INTEGER,
                "BAYAR" to INTEGER,
                "JENIS_BAYAR" to TEXT,
                "STATUS" to TEXT,
                "KETERANGAN" to TEXT,
                "NOTA" to TEXT)

        db?.createTable("TABLE_TRANSAKSI_PENJUALAN_DETAIL", true,
                "ID_" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "NAMA_BARANG" to TEXT,
                "KATEGORI" to TEXT,
                "FOTO" to TEXT,
                "KODE_BARCODE" to TEXT,
                "TOTAL_STOK" to INTEGER,
                "HARGA_JUAL" to INTEGER,
                "HARGA_BELI" to INTEGER,
                "DISKON" to INTEGER,
                "ID_BARANG" to TEXT,
                "JUMLAH" to INTEGER,
                "JUMLAH_HARGA" to INTEGER,
                "ID_PENJUALAN" to INTEGER
        )
    }

    /**
     * Runs only when the stored version is lower than the one passed to the constructor. The true
     * argument adds IF EXISTS, so a table that is absent does not make the drop fail.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Here you can upgrade tables, as usual
        db?.dropTable("TABLE_PROFIL", true)
        db?.dropTable("TABLE_CART_LIVE", true)
        db?.dropTable("TABLE_CART_SAVE", true)
    }
}
