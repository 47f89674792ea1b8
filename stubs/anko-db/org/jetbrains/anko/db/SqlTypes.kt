// Stand-in for anko-sqlite's column types (not served by any registry), written from the app's calls.
package org.jetbrains.anko.db

class SqlTypeModifier(val modifier: String)

class SqlType(val name: String, private val modifiers: String? = null) {
    operator fun plus(m: SqlTypeModifier): SqlType =
        SqlType(name, if (modifiers == null) m.modifier else "$modifiers ${m.modifier}")

    override fun toString(): String = if (modifiers == null) name else "$name $modifiers"
}

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT: SqlTypeModifier = SqlTypeModifier("AUTOINCREMENT")
