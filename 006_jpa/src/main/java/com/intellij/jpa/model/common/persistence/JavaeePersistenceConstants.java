package com.intellij.jpa.model.common.persistence;

import com.intellij.javaee.utils.JavaeeClass;

/**
 * The JPA annotations of single named queries, each in its javax and jakarta namespace.
 */
public interface JavaeePersistenceConstants {
  /**
   * The single forms. Their container annotations are NAMED_QUERIES_ANNO and
   * NAMED_NATIVE_QUERIES_ANNO in JpaAnnotationConstants.
   */
  JavaeeClass NAMED_QUERY_ANNO = JavaeeClass.create("javax.persistence.NamedQuery");
  JavaeeClass NAMED_NATIVE_QUERY_ANNO = JavaeeClass.create("javax.persistence.NamedNativeQuery");
}
