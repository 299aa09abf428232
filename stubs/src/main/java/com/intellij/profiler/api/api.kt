// Stand-in for the profiler's API types: a frame of a call stack, and the metric that samples are measured in.
package com.intellij.profiler.api

abstract class BaseCallStackElement

class ValueMetric(val name: String)
