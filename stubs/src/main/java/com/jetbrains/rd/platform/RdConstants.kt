// Stand-in for the maker's rd constants: the characters a user name may not hold (control characters and markup).
package com.jetbrains.rd.platform

object RdConstants {
  val notAllowedNameCharactersRegex: Regex = Regex("[\\p{Cntrl}<>&\"]")
}
