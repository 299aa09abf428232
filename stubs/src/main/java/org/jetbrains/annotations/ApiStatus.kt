// Stand-in for the maker's API status annotations (the annotations on the class path predate them): markers only, on any declaration or file.
package org.jetbrains.annotations

import kotlin.annotation.AnnotationTarget.*

object ApiStatus {
  @MustBeDocumented
  @Retention(AnnotationRetention.BINARY)
  @Target(FILE, CLASS, ANNOTATION_CLASS, PROPERTY, FIELD, FUNCTION, PROPERTY_GETTER, PROPERTY_SETTER, CONSTRUCTOR, TYPEALIAS, VALUE_PARAMETER)
  annotation class Internal

  @Target(FILE, CLASS, ANNOTATION_CLASS, PROPERTY, FIELD, FUNCTION, PROPERTY_GETTER, PROPERTY_SETTER, CONSTRUCTOR, TYPEALIAS)
  annotation class Experimental

  @Target(CLASS, FUNCTION)
  annotation class OverrideOnly

  @Target(FILE, CLASS, PROPERTY, FIELD, FUNCTION, CONSTRUCTOR)
  annotation class Obsolete
}
