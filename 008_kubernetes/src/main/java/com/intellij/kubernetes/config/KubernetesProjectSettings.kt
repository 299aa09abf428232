package com.intellij.kubernetes.config

/** The cluster context that a project's run settings name, by context name and kubeconfig file. */
class KubernetesProjectSettings(var contextName: String? = null, var kubeConfigUrl: String? = null)
