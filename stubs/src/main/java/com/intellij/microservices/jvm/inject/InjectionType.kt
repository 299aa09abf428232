// Stand-in for the microservices plugin's ways of injecting a bean into a class.
package com.intellij.microservices.jvm.inject

enum class InjectionType(val presentableText: String) {
  FIELD("Field"),
  CONSTRUCTOR("Constructor"),
  SETTER("Setter"),
  CONFIGURATION_METHOD("@Bean method parameter"),
  OBJECT_FACTORY_METHOD("ObjectFactory"),
  LOOKUP_METHOD("@Lookup method"),
}
