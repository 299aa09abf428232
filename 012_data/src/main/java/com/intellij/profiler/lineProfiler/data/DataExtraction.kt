/*
 * Turns sampled JFR call stacks into per-class line tables. prepareData groups sampling events by
 * group and pairs each group with its metric. aggregateLineData then walks every stack of each
 * group, counting hits per source line and weight per distinct callee method, and packs the
 * results into parallel arrays per class. One Deduplicator interns names and arrays across all
 * groups. One map gathers nested class names under their top-level class. Progress is a single
 * fraction over the stack count of all groups, so each group's pass continues from where the
 * previous group left it.
 */
package com.intellij.profiler.lineProfiler.data

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.profiler.Stack
import com.intellij.profiler.api.BaseCallStackElement
import com.intellij.profiler.api.ValueMetric
import com.intellij.profiler.ultimate.jfr.JFRMethodCall
import com.intellij.profiler.ultimate.jfr.JFRProfilerData
import com.intellij.profiler.ultimate.jfr.JFRSamplingGroup
import com.intellij.profiler.ultimate.util.Deduplicator
import com.intellij.profiler.ultimate.util.deduplicate
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import java.util.EnumMap
import kotlin.math.roundToInt

/**
 * Post-processes the given Java Flight Recorder data into line profiler format.
 * Shows which code lines are hot and what happens in the callee frames.
 */
@RequiresBackgroundThread
fun aggregateLineData(data: LineProfilerRawData,
                      indicator: ProgressIndicator? = null): LineProfilerData {
  val topLevelNames: MutableMap<ClassFQN, MutableSet<ClassFQN>> = HashMap()
  val d = Deduplicator()
  indicator?.also {
    it.fraction = 0.0
    it.isIndeterminate = false
  }
  // Counts stacks over all groups, e.g. groups holding 3 and 5 stacks give 8, so the indicator
  // runs from 0 to 1 once for the whole run rather than once per group.
  val totalStacks = data.events.values.sumOf { (_, rawStacks) -> rawStacks.sumOf { stacks -> stacks.size } }
  val events = data.events
    .mapValues { (_, events) ->
      aggregateLinesInternal(events.second, events.first, topLevelNames, d, indicator, totalStacks)
    }
    .toMap(EnumMap(JFRSamplingGroup::class.java))
  // The sets used to avoid duplicate nested names are copied into lists for the result.
  val computedTopLevelNames = topLevelNames.mapValuesTo(HashMap()) { (_, set) -> set.toList() }

  return LineProfilerData(events, computedTopLevelNames)
}

/**
 * Uses JFR-specific APIs to extract the sampling events, grouped by their group, together with the metric of each group.
 * The raw stacks are returned as-is, exactly from JFR, and remain to be packaged into actually useful data.
 */
fun prepareData(data: JFRProfilerData): LineProfilerRawData {
  val events = data.parsedEvents
    .asSequence()
    .flatMap { it.samplingEvents }
    .groupBy { it.group }
    .filter { it.value.isNotEmpty() }
    .mapValues { (_, samplingEvents) ->
      return@mapValues samplingEvents[0].sampling.metric to samplingEvents.mapNotNull { samplingEvent -> samplingEvent.rawStacks }
    }
  return LineProfilerRawData(data.startTimeMs, events)
}

private fun aggregateLinesInternal(rawStacks: List<List<Stack<BaseCallStackElement>>>,
                                   metric: ValueMetric,
                                   topLevelNames: MutableMap<ClassFQN, MutableSet<ClassFQN>>,
                                   d: Deduplicator,
                                   indicator: ProgressIndicator?,
                                   totalStacks: Int): LineProfilerEventData {
  // Restores the shared stack counter from the indicator, e.g. fraction 0.375 with 8 total stacks
  // resumes at 3.
  var processed = indicator?.fraction?.times(totalStacks)?.roundToInt() ?: 0
  val lineTable = HashMap<ClassMethodAndLine, LineData>()
  val parsedStacks = rawStacks.asSequence().flatten()
  // Gross adds every stack's value, including stacks with no JFRMethodCall frames that contribute
  // no line entries.
  val gross = parsedStacks.sumOf { stack ->
    indicator?.fraction = processed.toDouble() / totalStacks
    processed++
    indicator?.checkCanceled()

    val stackMeaningfulEntries = stack.frames.mapNotNull { record ->
      if (record !is JFRMethodCall) return@mapNotNull null

      // JFR line numbers are shifted down by one to become zero-based.
      val line = record.lineNumber - 1
      val clazz = ClassFQN(record.fullPackageName, record.className).deduplicate(d)
      val method = MethodDescriptor(record.methodName, record.formalDescriptor).deduplicate(d)
      registerTopLevelName(clazz, topLevelNames, d)

      ClassMethodAndLine(ClassAndMethod(clazz, method), line)
    }

    // to ensure that the caller line is counted at most once for each stack
    val seenLineSuccessors = HashMap<ClassMethodAndLine, HashSet<ClassAndMethod>>()
    stackMeaningfulEntries.forEachIndexed { index, lineProfilerKey ->
      val lineProfilerValue = lineTable.computeIfAbsent(lineProfilerKey) { LineData() }

      // A line reached twice in one stack, e.g. through recursion, still adds the stack value to
      // hits only once.
      if (lineProfilerKey !in seenLineSuccessors)
        lineProfilerValue.apply { hits += stack.value }
      val seenSuccessors = seenLineSuccessors.computeIfAbsent(lineProfilerKey) { HashSet() }

      stackMeaningfulEntries.getOrNull(index + 1)?.let { succ ->
        if (succ.classAndMethod != lineProfilerKey.classAndMethod && seenSuccessors.add(succ.classAndMethod)) {
          lineProfilerValue.children.compute(succ.classAndMethod) { _, old -> (old ?: 0) + stack.value }
        }
      }
    }

    return@sumOf stack.value
  }

  val classes = HashMap<ClassFQN, ClassLines>()
  lineTable.entries.groupBy { entry ->
    return@groupBy entry.key.classAndMethod.clazz
  }.forEach { (clazz, linesForClass) ->
    val entries = linesForClass
      .filter { it.key.line >= 0 } // frames without line information have negative line numbers
      .sortedBy { it.key.line }
    // A class whose lines are all negative gets no ClassLines entry at all.
    if (entries.isEmpty()) return@forEach
    // These four lists are parallel, one slot per caller-callee pair; calleeCaller holds the index
    // into the sorted line arrays, not the line number itself.
    val calleeCaller = ArrayList<Int>()
    val calleeClass = ArrayList<ClassFQN>()
    val calleeMethod = ArrayList<MethodDescriptor>()
    val calleeWeight = ArrayList<Long>()
    entries.forEachIndexed { index, (_, perLineData) ->
      perLineData.children.forEach { (calleeKey, weight) ->
        calleeCaller += index
        calleeClass += calleeKey.clazz
        calleeMethod += calleeKey.method
        calleeWeight += weight
      }
    }
    classes[clazz] = ClassLines(
      entries.map { it.key.line }.toIntArray().deduplicate(d),
      entries.map { it.value.hits }.toLongArray().deduplicate(d),
      entries.map { it.key.classAndMethod.method }.toTypedArray().deduplicate(d),
      calleeCaller.toIntArray().deduplicate(d),
      calleeClass.toTypedArray().deduplicate(d),
      calleeMethod.toTypedArray().deduplicate(d),
      calleeWeight.toLongArray().deduplicate(d)
    )
  }

  return LineProfilerEventData(classes, gross, metric)
}

private fun registerTopLevelName(clazz: ClassFQN,
                                 topLevelNames: MutableMap<ClassFQN, MutableSet<ClassFQN>>,
                                 d: Deduplicator) {
  // Only names containing '$' are recorded, split at the first one, so Outer$Inner$1 is filed
  // under Outer in the same package.
  val nestedClassName = clazz.className.indexOf('$').takeIf { it >= 0 } ?: return
  val topLevelClassNameSimple = clazz.className.substring(0, nestedClassName).deduplicate(d)
  val topLevelClass = ClassFQN(clazz.packageName, topLevelClassNameSimple).deduplicate(d)
  topLevelNames.getOrPut(topLevelClass) { HashSet() }.add(clazz)
}
