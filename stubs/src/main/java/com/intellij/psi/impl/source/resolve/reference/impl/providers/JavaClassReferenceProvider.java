// Stand-in for the host's provider of references to Java classes named in text.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

/**
 * This class is empty here. The platform's class is a reference provider itself.
 */
public class JavaClassReferenceProvider {
}
