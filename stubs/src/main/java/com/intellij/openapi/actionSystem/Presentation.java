// Stand-in for the host's presentation of an action.
package com.intellij.openapi.actionSystem;

public final class Presentation {
}
