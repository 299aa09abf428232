// Stand-in for the profiler's parsed flight recording: its start time and its sampling events with their stacks.
package com.intellij.profiler.ultimate.jfr

import com.intellij.profiler.Stack
import com.intellij.profiler.api.BaseCallStackElement
import com.intellij.profiler.api.ValueMetric

class JFRProfilerData(val startTimeMs: Long, val parsedEvents: List<JFRParsedEvents>)

class JFRParsedEvents(val samplingEvents: List<JFRSamplingEvent>)

class JFRSamplingEvent(val group: JFRSamplingGroup, val sampling: JFRSampling, val rawStacks: List<Stack<BaseCallStackElement>>?)

class JFRSampling(val metric: ValueMetric)

enum class JFRSamplingGroup { CPU, ALLOCATION }

class JFRMethodCall(
  val fullPackageName: String,
  val className: String,
  val methodName: String,
  val formalDescriptor: String,
  val lineNumber: Int,
) : BaseCallStackElement()
