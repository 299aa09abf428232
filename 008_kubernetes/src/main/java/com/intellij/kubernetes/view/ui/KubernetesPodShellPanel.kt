/*
 * A KubernetesPodContainerPanel for one container, given a new terminal console created for the
 * project.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

class KubernetesPodShellPanel(
  container: KubernetesContainerObject,
  parentDisposable: Disposable,
  project: Project
) : KubernetesPodContainerPanel(
  container,
  parentDisposable,
  project,
  createKubernetesTerminalConsole(project)
)
