// Stand-in for the maker's rd scheduler: where handlers of protocol events run.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)
}
