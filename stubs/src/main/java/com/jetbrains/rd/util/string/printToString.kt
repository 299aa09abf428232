// Stand-in for the maker's rd pretty printer: the value's own text form.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
