// Stand-in for anko-sqlite's SQLiteDatabase extensions and query builders (not served by any registry), written from the app's calls.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL(columns.joinToString(", ", "CREATE TABLE $ifNot`$tableName`(", ")") { "`${it.first}` ${it.second}" })
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

/** Returns the new row id, or -1 on failure. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

/** [whereClause] may name values as {name}; each is replaced by its value from [args] (strings quoted). */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int =
    delete(tableName, applyArguments(whereClause, args).ifEmpty { null }, null)

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var groupByColumns: String? = null

    fun groupBy(value: String): SelectQueryBuilder = apply { groupByColumns = value }

    /** Raw SQL condition, without arguments. */
    fun whereArgs(select: String): SelectQueryBuilder = apply { selection = select }

    fun <T> exec(f: Cursor.() -> T): T =
        db.query(tableName, null, selection, null, groupByColumns, null, null).use { it.f() }

    fun <T : Any> parseList(parser: RowParser<T>): List<T> = exec { this.parseList(parser) }
}

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null

    /** [select] uses ? placeholders, filled from [args] in order. */
    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder = apply {
        selection = select
        selectionArgs = args
    }

    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, selectionArgs)
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val cv = ContentValues()
    // Short and Byte values throw here, unlike anko-sqlite, which stores them.
    for ((key, value) in this) when (value) {
        null -> cv.putNull(key)
        is String -> cv.put(key, value)
        is Int -> cv.put(key, value)
        is Long -> cv.put(key, value)
        is Double -> cv.put(key, value)
        is Float -> cv.put(key, value)
        is Boolean -> cv.put(key, value)
        is ByteArray -> cv.put(key, value)
        else -> throw IllegalArgumentException("Unsupported value type ${value.javaClass.name} for column $key")
    }
    return cv
}

private fun applyArguments(whereClause: String, args: Array<out Pair<String, Any>>): String {
    val values = args.toMap()
    return Regex("\\{([^}]+)\\}").replace(whereClause) { match ->
        val name = match.groupValues[1]
        val value = values[name] ?: throw IllegalArgumentException("No value for argument {$name}")
        // A Boolean becomes true or false here, where anko-sqlite writes 1 or 0.
        if (value is String) "'" + value.replace("'", "''") + "'" else value.toString()
    }
}
