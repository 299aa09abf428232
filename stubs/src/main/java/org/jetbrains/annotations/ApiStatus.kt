// Stand-in for the maker's API-status annotations: markers only, on any declaration or file.
package org.jetbrains.annotations

import kotlin.annotation.AnnotationTarget.*

object ApiStatus {
  @Target(FILE, CLASS, ANNOTATION_CLASS, PROPERTY, FIELD, FUNCTION, PROPERTY_GETTER, PROPERTY_SETTER, CONSTRUCTOR, TYPEALIAS)
  annotation class Internal

  @Target(FILE, CLASS, ANNOTATION_CLASS, PROPERTY, FIELD, FUNCTION, PROPERTY_GETTER, PROPERTY_SETTER, CONSTRUCTOR, TYPEALIAS)
  annotation class Experimental

  @Target(CLASS, FUNCTION)
  annotation class OverrideOnly

  @Target(FILE, CLASS, PROPERTY, FIELD, FUNCTION, CONSTRUCTOR)
  annotation class Obsolete
}
