package com.intellij.kubernetes.view.scratch

import com.intellij.ide.scratch.RootType

/** The scratch folder where cluster logs are downloaded to. */
class KubernetesRootType : RootType("kubernetes", "Kubernetes")
