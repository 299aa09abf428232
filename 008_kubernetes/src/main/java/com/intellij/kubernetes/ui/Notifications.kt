/*
 * Builds IDE notifications for Kubernetes errors in the "Kubernetes.General" group. All of them
 * are ERROR type with a shared title from the bundle. The model-loading variant adds a subtitle
 * and an action to configure an external schema.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Looked up by id on every access rather than stored.
 */
internal val kubernetesNotificationGroup: NotificationGroup
  get() = NotificationGroupManager.getInstance().getNotificationGroup("Kubernetes.General")

/**
 * Adds the model-loading subtitle and the "Kubernetes.ConfigureExternalSchema" action to the basic
 * error notification.
 */
@ApiStatus.Internal
fun createModelLoadingErrorNotification(@Nls errorMessage: String): Notification =
  createKubernetesNotification(errorMessage)
    .setSubtitle(KubernetesBundle.message("KubernetesNotification.model.loading.subtitle"))
    .addAction(ActionManager.getInstance().getAction("Kubernetes.ConfigureExternalSchema"))

fun createKubernetesNotification(@Nls errorMessage: String): Notification =
  kubernetesNotificationGroup.createNotification(KubernetesBundle.message("KubernetesNotification.title"), errorMessage, NotificationType.ERROR)
