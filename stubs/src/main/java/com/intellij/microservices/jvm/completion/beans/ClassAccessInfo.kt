// Stand-in for the microservices plugin's access of a class from another: whether it can be reached, and where it lies
// when that is another module.
package com.intellij.microservices.jvm.completion.beans

data class ClassAccessInfo(val accessible: Boolean, val targetLocation: String?)
