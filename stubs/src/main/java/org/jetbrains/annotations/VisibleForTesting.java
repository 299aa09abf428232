// Stand-in for the maker's annotation of members visible only for tests: a marker.
package org.jetbrains.annotations;

public @interface VisibleForTesting {
}
