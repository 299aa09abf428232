/*
 * Checks the Services tree that KubernetesServiceViewContributor builds over a seeded cluster. The
 * test waits for the single context node, then walks by descriptor id into Workloads, Deployments
 * and Pods, and into configuration and Namespaces. It compares service descriptor ids:
 * "namespace/name" for namespaced objects and the bare name for namespaces. Each list is polled
 * because children only appear once the model has loaded.
 */
package com.intellij.kubernetes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KubernetesTreeTest : KubernetesTestCluster() {
  /**
   * orEmpty makes a null from getServices read as no children, so waitFor can keep polling.
   */
  private fun ServiceViewContributor<*>.children(): List<Any> = getServices(project).orEmpty()

  /**
   * first throws NoSuchElementException when no child has that id.
   */
  private fun ServiceViewContributor<*>.child(id: String): ServiceViewContributor<*> =
    children().filterIsInstance<ServiceViewContributor<*>>().first { it.getViewDescriptor(project).id == id }

  private fun ids(contributor: ServiceViewContributor<*>): List<String?> {
    // Cast to Any so that getServiceDescriptor accepts the elements, whose type is unknown here.
    @Suppress("UNCHECKED_CAST")
    val typed = contributor as ServiceViewContributor<Any>
    return typed.getServices(project).map { typed.getServiceDescriptor(project, it).id }
  }

  @Test
  fun `the tree shows the namespaces, the deployment and its pod with its container`() {
    namespace("default")
    namespace("staging")
    deployment("web")
    pod("web-5d8f7")
    // db-0 is in "staging" with app=db, so it is in neither the default namespace nor the web
    // deployment's selection.
    pod("db-0", namespace = "staging", labels = mapOf("app" to "db"))

    val root = ServiceViewContributor.findRootContributor(KubernetesServiceViewContributor::class.java)!!
    // single() fails unless the kubeconfig yields exactly one context.
    val context = waitFor("the context node", { root.children() }) { it.isNotEmpty() }.single() as ServiceViewContributor<*>
    assertEquals("test-cluster", context.getViewDescriptor(project).id)

    val workloads = context.child("Workloads")
    val deployments = workloads.child("Deployments")
    assertEquals(listOf("default/web"), waitFor("deployments", { ids(deployments) }) { it.isNotEmpty() })
    val pods = workloads.child("Pods")
    // the model's namespace is the kubeconfig's, so the pod of "staging" is not listed
    assertEquals(listOf("default/web-5d8f7"), waitFor("pods", { ids(pods) }) { it.isNotEmpty() })

    // This needs no wait, because the pods list was already polled until it was non-empty.
    val pod = pods.children().single() as KubernetesPodServiceViewContributorDescriptor
    assertEquals(listOf("main"), pod.getServices(project).map { (it as KubernetesContainerServiceViewDescriptor).resource.name })

    val namespaces = context.child("configuration").child("Namespaces")
    // Waits for both namespaces, not just any, so a partly loaded list cannot fail the assertion.
    assertEquals(listOf("default", "staging"), waitFor("namespaces", { ids(namespaces) }) { it.size == 2 })
  }
}
