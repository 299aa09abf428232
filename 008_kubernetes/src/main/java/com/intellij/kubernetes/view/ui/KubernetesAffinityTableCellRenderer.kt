/*
 * Renders a V1Affinity table cell as multi-line text in a JBTextArea. setValue feeds one
 * StringBuilder through the node affinity, pod affinity and pod anti-affinity formatters in that
 * order, then trims the result. Pod anti-affinity rules are moved into a V1PodAffinity so that one
 * formatter, given a different title, prints both pod sections. Label selectors are flattened into
 * single lines by formatLabelSelector.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.ui.components.JBTextArea

import io.kubernetes.client.openapi.models.V1Affinity
import io.kubernetes.client.openapi.models.V1LabelSelector
import io.kubernetes.client.openapi.models.V1NodeAffinity
import io.kubernetes.client.openapi.models.V1PodAffinity
import io.kubernetes.client.openapi.models.V1PodAntiAffinity

internal class KubernetesAffinityTableCellRenderer : KubernetesTableCellRenderer() {

    override fun JBTextArea.setValue(value: Any?, row: Int) {
        // A null value or one of another type returns before text is assigned, so the area keeps
        // whatever text it already had.
        val affinity = value as? V1Affinity ?: return
        
        val builder = StringBuilder()

        // Format node affinity
        affinity.nodeAffinity?.let { nodeAffinity ->
            formatNodeAffinity(builder, nodeAffinity)
        }

        // Format pod affinity
        affinity.podAffinity?.let { podAffinity ->
            if (builder.isNotEmpty()) builder.append("\n")
            // Every section line already ends in "\n", so the extra newline above leaves one blank
            // line between sections; it is skipped when this is the first section.
            formatPodAffinity(builder, podAffinity, "Pod Affinity")
        }

        // Format pod anti-affinity
        affinity.podAntiAffinity?.let { podAntiAffinity ->
            if (builder.isNotEmpty()) builder.append("\n")
            formatPodAntiAffinity(builder, podAntiAffinity)
        }

        // trim drops the last section's trailing newline; only when all three parts are null is
        // the result empty, since each present part writes at least its header.
        text = builder.toString().trim().ifEmpty {
            "No affinity rules"
        }
    }

    /**
     * The header is written even when both rule lists are null or empty. Each expression and field
     * of every term gets its own line, with no marker between terms; for example key zone,
     * operator In, values a and b gives "  Required: zone In [a, b]", and null values give
     * "[null]".
     */
    private fun formatNodeAffinity(builder: StringBuilder, nodeAffinity: V1NodeAffinity) {
        builder.append("Node Affinity:\n")

        // Required during scheduling
        nodeAffinity.requiredDuringSchedulingIgnoredDuringExecution?.let { required ->
            required.nodeSelectorTerms?.forEach { term ->
                term.matchExpressions?.forEach { expr ->
                    builder.append("  Required: ${expr.key} ${expr.operator} [${expr.values?.joinToString(", ")}]\n")
                }
                term.matchFields?.forEach { field ->
                    builder.append("  Required Field: ${field.key} ${field.operator} [${field.values?.joinToString(", ")}]\n")
                }
            }
        }

        // Preferred during scheduling
        nodeAffinity.preferredDuringSchedulingIgnoredDuringExecution?.forEach { preferred ->
            preferred.preference?.matchExpressions?.forEach { expr ->
                val weight = preferred.weight
                // The preference's weight is repeated on each of its expression lines, and only
                // matchExpressions of a preference are listed.
                builder.append("  Preferred ($weight): ${expr.key} ${expr.operator} [${expr.values?.joinToString(", ")}]\n")
            }
        }
    }

    /**
     * Each required term prints one line followed by optional indented Namespaces and Topology
     * lines; an empty namespace list prints nothing.
     */
    private fun formatPodAffinity(builder: StringBuilder, podAffinity: V1PodAffinity, title: String) {
        builder.append("$title:\n")

        // Required during scheduling
        podAffinity.requiredDuringSchedulingIgnoredDuringExecution?.forEach { required ->
            val selectors = required.labelSelector?.let(::formatLabelSelector)
            // If the term has no label selector or no label requirements, this prints "Required:
            // null".
            builder.append("  Required: $selectors\n")
            required.namespaces?.let { ns ->
                if (ns.isNotEmpty()) builder.append("    Namespaces: ${ns.joinToString(", ")}\n")
            }
            required.topologyKey?.let { builder.append("    Topology: $it\n") }
        }

        // Preferred during scheduling
        podAffinity.preferredDuringSchedulingIgnoredDuringExecution?.forEach { preferred ->
            preferred.podAffinityTerm?.let { term ->
                val weight = preferred.weight
                // For example, weight 50 with matchLabels app=web gives "  Preferred (50):
                // app=web"; an entry whose podAffinityTerm is null prints nothing.
                val selectors = term.labelSelector?.let(::formatLabelSelector)
                builder.append("  Preferred ($weight): $selectors\n")
                term.namespaces?.let {
                    if (it.isNotEmpty()) builder.append("    Namespaces: ${it.joinToString(", ")}\n")
                }
                term.topologyKey?.let {
                    builder.append("    Topology: $it\n")
                }
            }
        }
    }

    /** The label requirements of [selector], labels first, or null when it has none. */
    private fun formatLabelSelector(selector: V1LabelSelector): String? =
        (selector.matchLabels.orEmpty().map { "${it.key}=${it.value}" } +
            selector.matchExpressions.orEmpty().map { "${it.key} ${it.operator} [${it.values?.joinToString(", ")}]" })
            .joinToString(", ").ifEmpty { null }

    private fun formatPodAntiAffinity(builder: StringBuilder, podAntiAffinity: V1PodAntiAffinity) {
        // Similar to pod affinity, but showing anti-affinity rules
        val antiAffinity = V1PodAffinity().apply {
            // Only the two rule lists are set, which is all formatPodAffinity reads; both classes
            // hold lists of the same term types.
            requiredDuringSchedulingIgnoredDuringExecution = podAntiAffinity.requiredDuringSchedulingIgnoredDuringExecution
            preferredDuringSchedulingIgnoredDuringExecution = podAntiAffinity.preferredDuringSchedulingIgnoredDuringExecution
        }
        formatPodAffinity(builder, antiAffinity, "Pod Anti-Affinity")
    }
}
