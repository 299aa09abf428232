package com.intellij.profiler.lineProfiler.data

import com.intellij.profiler.Stack
import com.intellij.profiler.api.BaseCallStackElement
import com.intellij.profiler.api.ValueMetric
import com.intellij.profiler.ultimate.jfr.JFRSamplingGroup
import java.util.EnumMap

/** The stacks of a recording as they came, per sampling group with the group's metric. */
data class LineProfilerRawData(
  val startTimeMs: Long,
  val events: Map<JFRSamplingGroup, Pair<ValueMetric, List<List<Stack<BaseCallStackElement>>>>>,
)

/** The line data per sampling group, and the nested classes of each top-level class. */
data class LineProfilerData(
  val events: EnumMap<JFRSamplingGroup, LineProfilerEventData>,
  val topLevelNames: Map<ClassFQN, List<ClassFQN>>,
)

/** The lines of each class for one sampling group, with the sum of all stack values. */
data class LineProfilerEventData(val classes: Map<ClassFQN, ClassLines>, val gross: Long, val metric: ValueMetric)

/**
 * className includes the nesting, e.g. "App$Inner".
 */
data class ClassFQN(val packageName: String, val className: String)

data class MethodDescriptor(val methodName: String, val formalDescriptor: String)

data class ClassAndMethod(val clazz: ClassFQN, val method: MethodDescriptor)

data class ClassMethodAndLine(val classAndMethod: ClassAndMethod, val line: Int)

/** The hits of one line and the weight of each method it calls. */
class LineData {
  var hits: Long = 0
  /**
   * Each callee's weight is summed over the stacks.
   */
  val children: MutableMap<ClassAndMethod, Long> = HashMap()
}

/**
 * The hot lines of one class, sorted by line: the parallel arrays `lines`, `hits` and `methods`, and one
 * entry per callee in the parallel `callee*` arrays, whose `calleeCaller` is an index into `lines`.
 */
class ClassLines(
  val lines: IntArray,
  val hits: LongArray,
  val methods: Array<MethodDescriptor>,
  val calleeCaller: IntArray,
  val calleeClass: Array<ClassFQN>,
  val calleeMethod: Array<MethodDescriptor>,
  val calleeWeight: LongArray,
)
