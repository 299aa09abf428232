/*
 * Carries a manually set list of objects as a ValueChangedEvent and also as a status event.
 */
package com.intellij.kubernetes.util

import io.kubernetes.client.common.KubernetesObject

class ValueManuallyChangedEvent<T: KubernetesObject>(newValue: List<T>): StateValueStatusEvent, ValueChangedEvent<T>(newValue)
