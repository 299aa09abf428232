/*
 * Runs grouping one node per round over a top-level node a and a group node G that holds b and c.
 */
package K.y

import K.t.K_2
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GroupingStepTest {
  @Test
  fun `a group node starts its own group, one node a round`() {
    val graph = K_2()
    val (a, group, b, c) = listOf("a", "G", "b", "c").map { graph.K(it) }
    val edge = graph.K(a, b)
    val hierarchy = GroupHierarchy(graph)
    hierarchy.add(a, null)
    hierarchy.add(group, null)
    hierarchy.add(b, group)
    hierarchy.add(c, group)

    val grouping = w9(hierarchy, null, 1)
    var rounds = 1
    // rounds counts every call, including the last one, which returns true.
    while (!grouping.K()) rounds++

    assertEquals(listOf(listOf(a), listOf(group, b, c)), grouping.K_6)
    assertEquals(listOf(a, group, b, c), grouping.K_4)
    assertEquals(listOf(edge), grouping.K_5)
    // With one node taken per round, the four nodes need four rounds.
    assertEquals(4, rounds)
  }
}
