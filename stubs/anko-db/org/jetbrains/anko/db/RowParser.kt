// Stand-in for anko-sqlite's row parsing (not served by any registry), written from the app's calls.
package org.jetbrains.anko.db

import android.database.Cursor

interface RowParser<T> {
    fun parseRow(columns: Array<Any?>): T
}

/** Builds T through its public constructor, passing the row's columns in order. */
inline fun <reified T : Any> classParser(): RowParser<T> = classParser(T::class.java)

@PublishedApi
internal fun <T : Any> classParser(clazz: Class<T>): RowParser<T> = object : RowParser<T> {
    override fun parseRow(columns: Array<Any?>): T {
        val ctor = clazz.constructors.firstOrNull { it.parameterTypes.size == columns.size }
            ?: throw IllegalStateException("${clazz.name} has no public constructor with ${columns.size} parameters")
        val types = ctor.parameterTypes
        return clazz.cast(ctor.newInstance(*Array(columns.size) { convert(columns[it], types[it]) }))
    }
}

/** SQLite gives Long and Double; narrow them to the parameter's type. Nulls stay null. */
private fun convert(value: Any?, type: Class<*>): Any? = when {
    value is Long -> when (type.kotlin.javaObjectType) {
        Int::class.javaObjectType -> value.toInt()
        Short::class.javaObjectType -> value.toShort()
        Byte::class.javaObjectType -> value.toByte()
        Boolean::class.javaObjectType -> value != 0L
        Double::class.javaObjectType -> value.toDouble()
        Float::class.javaObjectType -> value.toFloat()
        else -> value
    }
    value is Double && type.kotlin.javaObjectType == Float::class.javaObjectType -> value.toFloat()
    else -> value
}

/** Reads every row and closes the cursor. */
fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> = use {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        list.add(parser.parseRow(Array(columnCount) { readColumn(it) }))
    }
    list
}

private fun Cursor.readColumn(i: Int): Any? = when (getType(i)) {
    Cursor.FIELD_TYPE_NULL -> null
    Cursor.FIELD_TYPE_INTEGER -> getLong(i)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
    Cursor.FIELD_TYPE_BLOB -> getBlob(i)
    else -> getString(i)
}
