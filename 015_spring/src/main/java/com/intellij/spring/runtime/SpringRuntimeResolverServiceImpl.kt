/*
 * Builds runtime resource and bean resolver objects from plain strings, and cleans up path text
 * taken from resource descriptions.
 */
package com.intellij.spring.runtime

class SpringRuntimeResolverServiceImpl : SpringRuntimeResolverService {
  override fun createResource(description: String, path: String): SpringRuntimeResource {
    return SpringRuntimeResourceImpl(description, path)
  }

  override fun createBeanResolver(id: String,
                                  type: String?,
                                  name: String?,
                                  factoryMethodName: String?,
                                  resource: SpringRuntimeResource?): SpringRuntimeBeanResolver {
    return SpringRuntimeBeanResolverImpl(id, type, name, factoryMethodName, resource)
  }

  override fun removeFileProtocol(path: String): String {
    return path.removePrefix("file:").removePrefix("//")
  }

  override fun extractPath(description: String): String? {
    // Takes the text after the first '[' and cuts it at the first ']', or at the first single
    // quote if there is no ']'. For example, "x [/a/b.xml]" gives "/a/b.xml". The result is null
    // when '[' is missing or last, or when the cut falls right after it.
    val i = description.indexOf('[')
    return if (i >= 0 && i != description.length - 1) {
      val path = description.substring(i + 1)
      var bracket = path.indexOf(']')
      when {
        bracket == 0 -> null
        bracket > 0 -> path.substring(0, bracket)
        else -> {
          val quote = path.indexOf('\'')
          when {
            quote == 0 -> null
            quote > 0 -> path.substring(0, quote)
            else -> path
          }
        }
      }
    }
    else {
      null
    }
  }
}
