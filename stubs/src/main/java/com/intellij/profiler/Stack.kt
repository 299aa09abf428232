// Stand-in for the profiler's sampled call stack: its frames, outermost first, and the value it was sampled with.
package com.intellij.profiler

class Stack<T>(val frames: List<T>, val value: Long)
