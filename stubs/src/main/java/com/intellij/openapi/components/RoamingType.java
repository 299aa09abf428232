// Stand-in for the host's roaming kinds of stored settings.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, PER_OS, DISABLED }
