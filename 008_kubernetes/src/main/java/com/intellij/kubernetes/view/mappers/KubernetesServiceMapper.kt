/*
 * Describes how a Kubernetes Service appears as a table row: each column descriptor pairs a
 * localized header with a lambda that reads the V1Service, with nullable fields passed through as
 * null. The single-line table uses getColumnDescriptors, and the multiline table reuses that list
 * and appends more columns. Both lists are built with listOfNotNull, so any null descriptor is
 * dropped rather than left as an empty slot.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1Service
import io.kubernetes.client.openapi.models.V1ServiceList

object KubernetesServiceMapper : KubernetesNamespacedResourceMapper<V1Service, V1ServiceList>(KubernetesEntity.Service) {

    /**
     * Column order here is the order shown in the table.
     */
    override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Service, *>> = listOfNotNull(
        addNameField(),
        addNamespaceField(apiModel),
        ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesNamespacedResourceMapper.typeField.name")) {
            spec?.type
        },
        addLabelsField(),
        ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesServiceMapper.clusterIPField.name")) {
            spec?.clusterIP
        },
        addMultilineField(KubernetesBundle.message("KubernetesServiceMapper.externalIPsField.name")) {
            val externalIps = spec?.externalIPs
            // load balancer ingress entries contribute their hostname, or their IP when no hostname is set
            val ingressAddresses = status?.loadBalancer?.ingress?.mapNotNull { i -> i.hostname ?: i.ip }
            // Merges the two sources: with externalIPs [A] and ingress [B] the result is [A, B];
            // if only one side is non-null it is used alone, and if both are null the cell gets
            // null.
            externalIps?.let { i -> ingressAddresses?.let { ii -> i + ii } ?: i } ?: ingressAddresses
        },
        addMultilineField(KubernetesBundle.message("KubernetesServiceMapper.portsField.name")) {
            spec?.ports?.map {
                // For port 80, nodePort 30080 and protocol TCP this yields "80:30080/TCP"; without
                // a nodePort it is "80/TCP".
                val nodePort = it.nodePort?.let { ":$it" } ?: ""
                val protocol = it.protocol?.let { "/$it" } ?: ""
                "${it.port}$nodePort$protocol"
            }
        },
        addAgeField()
    )

    override fun getColumnDescriptorsForMultilineTable(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<V1Service, *>> {
        val columnDescriptors = getColumnDescriptors(apiModel)
        val multilineColumnDescriptors = listOfNotNull(
            addMultilineField(KubernetesBundle.message("KubernetesPodMapper.annotationsField.name")) {
                metadata?.annotations?.let { it.getIterable() }
            },
            addMultilineField(KubernetesBundle.message("KubernetesServiceMapper.selectorField.name")) {
                spec?.selector?.let { it.getIterable() }
            },
            ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesServiceMapper.sessionAffinityField.name")) {
                spec?.sessionAffinity
            },
            addMultilineField(KubernetesBundle.message("KubernetesServiceMapper.loadBalancerIngressField.name")) {
                status?.loadBalancer?.ingress?.map {
                    // Unlike the external IPs column, an entry with neither hostname nor IP is
                    // kept here as an empty host.
                    val host = it.hostname ?: (it.ip ?: "")
                    // Ports go in parentheses joined by ", ", for example "host (80/TCP,
                    // 443/TCP)".
                    val ports = it.ports?.let { " (${it.joinToString { "${it.port}/${it.protocol}"}})" } ?: ""
                    host + ports
                }
            },
            addMultilineField(KubernetesBundle.message("KubernetesServiceMapper.endpointsField.name")) {
                spec?.ports?.map {
                    // With no targetPort the service port is shown as the target, so port 80 with
                    // no name or protocol gives "unnamed: 80 -> 80 (TCP)".
                    val target = it.targetPort?.toString() ?: it.port.toString()
                    val name = it.name ?: "unnamed"
                    val protocol = it.protocol ?: "TCP"
                    "$name: ${it.port} -> $target ($protocol)"
                }
            },
            ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesServiceMapper.externalTrafficPolicyField.name")) {
                spec?.externalTrafficPolicy
            },
            ColumnDescriptor.simple<V1Service, String>(KubernetesBundle.message("KubernetesServiceMapper.healthCheckNodePortField.name")) {
                spec?.healthCheckNodePort?.toString()
            }
        )
        // Base columns come first and the extra columns follow.
        return columnDescriptors + multilineColumnDescriptors
    }

}
