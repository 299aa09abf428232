/*
 * Checks prepareData and aggregateLineData on recordings built by hand. prepareData keeps the
 * start time and groups the stacks per sampling group. aggregateLineData turns those groups into
 * per-class line hits and callee weights. Each stack lists its frames from the outermost call
 * inward, with its value as the weight.
 */
package com.intellij.profiler.lineProfiler.data

import com.intellij.profiler.Stack
import com.intellij.profiler.api.BaseCallStackElement
import com.intellij.profiler.api.ValueMetric
import com.intellij.profiler.ultimate.jfr.JFRMethodCall
import com.intellij.profiler.ultimate.jfr.JFRParsedEvents
import com.intellij.profiler.ultimate.jfr.JFRProfilerData
import com.intellij.profiler.ultimate.jfr.JFRSampling
import com.intellij.profiler.ultimate.jfr.JFRSamplingEvent
import com.intellij.profiler.ultimate.jfr.JFRSamplingGroup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DataExtractionTest {
  private val app = ClassFQN("p", "App")
  private val inner = ClassFQN("p", "App\$Inner")
  private val util = ClassFQN("p", "Util")

  /**
   * Every frame has the descriptor ()V, so methods differ only by class and name.
   */
  private fun call(clazz: ClassFQN, method: String, line: Int) = JFRMethodCall(clazz.packageName, clazz.className, method, "()V", line)

  @Test
  fun `two stacks give per-line hits, a recursive line counted once, and callee weights`() {
    val main = call(app, "main", 10)
    val foo = call(inner, "foo", 20)
    val bar = call(util, "bar", 5)
    val samples = ValueMetric("samples")
    val recording = JFRProfilerData(7, listOf(JFRParsedEvents(listOf(
      JFRSamplingEvent(JFRSamplingGroup.CPU, JFRSampling(samples), listOf(Stack<BaseCallStackElement>(listOf(main, foo, foo, bar), 3))),
      JFRSamplingEvent(JFRSamplingGroup.CPU, JFRSampling(samples), listOf(Stack<BaseCallStackElement>(listOf(main, bar), 2))),
      JFRSamplingEvent(JFRSamplingGroup.ALLOCATION, JFRSampling(ValueMetric("bytes")), null),
    ))))

    val raw = prepareData(recording)
    assertEquals(7, raw.startTimeMs)
    assertEquals(listOf(JFRSamplingGroup.CPU, JFRSamplingGroup.ALLOCATION), raw.events.keys.toList())
    val data = aggregateLineData(raw)

    val cpu = data.events.getValue(JFRSamplingGroup.CPU)
    assertEquals(5, cpu.gross)
    assertEquals(samples, cpu.metric)
    fun lines(clazz: ClassFQN) = cpu.classes.getValue(clazz).let { c ->
      c.lines.toList() to c.hits.toList()
    }
    fun callees(clazz: ClassFQN) = cpu.classes.getValue(clazz).let { c ->
      c.calleeClass.indices.associate { "${c.calleeCaller[it]}:${c.calleeClass[it].className}.${c.calleeMethod[it].methodName}" to c.calleeWeight[it] }
    }
    // Lines are stored one lower than the frames carry, so 10 becomes 9. App's line gets 3 + 2 = 5
    // hits, and Inner's line gets 3 hits, not 6, though foo appears twice.
    assertEquals(listOf(9) to listOf(5L), lines(app))
    assertEquals(listOf(19) to listOf(3L), lines(inner))
    assertEquals(listOf(4) to listOf(5L), lines(util))
    // The caller index 0 points at App's one line, which calls foo with weight 3 and bar with
    // weight 2. Inner lists only bar; the foo-to-foo self call has no entry.
    assertEquals(mapOf("0:App\$Inner.foo" to 3L, "0:Util.bar" to 2L), callees(app))
    assertEquals(mapOf("0:Util.bar" to 3L), callees(inner))
    // Util has no nested class, so it gets no entry.
    assertEquals(mapOf(app to listOf(inner)), data.topLevelNames)
    // The allocation event has null stacks, yet its group still gets an entry with no classes.
    assertTrue(data.events.getValue(JFRSamplingGroup.ALLOCATION).classes.isEmpty())
  }

  @Test
  fun `a line that calls a method reached at two of its lines in one stack weighs that callee once`() {
    val main = call(app, "main", 10)
    val recording = JFRProfilerData(0, listOf(JFRParsedEvents(listOf(JFRSamplingEvent(JFRSamplingGroup.CPU, JFRSampling(ValueMetric("samples")),
      listOf(Stack<BaseCallStackElement>(listOf(main, call(util, "bar", 5), main, call(util, "bar", 6)), 3)))))))

    val lines = aggregateLineData(prepareData(recording)).events.getValue(JFRSamplingGroup.CPU).classes.getValue(app)
    assertEquals(listOf(3L) to listOf(3L), lines.hits.toList() to lines.calleeWeight.toList())
  }

  @Test
  fun `a recording with no sampling events gives empty data`() {
    val data = aggregateLineData(prepareData(JFRProfilerData(0, listOf(JFRParsedEvents(emptyList())))))
    // With no sampling events there are no groups at all.
    assertTrue(data.events.isEmpty())
  }
}
