package com.intellij.kubernetes.view.navigation

/** Where to navigate in the tree: the object of [kind] named [name] (in [namespace], where given). */
open class KubernetesResourceNavigationData(val kind: String, val name: String, val namespace: String? = null)

/** One key of a config map or secret. */
class KubernetesNamespacedKeyValueResourceNavigationData(kind: String, name: String, namespace: String?, val key: String) :
  KubernetesResourceNavigationData(kind, name, namespace)
