// Stand-in for the host's marker of a node that does not activate the view when selected.
package com.intellij.execution.services;

public interface ServiceViewNonActivatingDescriptor {
}
