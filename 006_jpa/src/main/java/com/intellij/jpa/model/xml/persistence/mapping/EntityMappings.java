/*
 * Root DOM element of an orm.xml file, listing its entity, mapped-superclass and embeddable child
 * tags. Its PSI manager comes from the underlying XML tag. getModelHelper wraps the three lists in
 * a helper that the persistence model reads, and that helper always reports an empty list of
 * listeners.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistenceListener;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistentEmbeddable;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.persistence.model.PersistentSuperclass;
import com.intellij.persistence.model.helpers.PersistenceMappingsModelHelper;
import com.intellij.psi.PsiManager;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.SubTagList;

import java.util.List;

/** The root of orm.xml (entity-mappings): its entities, mapped superclasses and embeddables. */
public interface EntityMappings extends PersistenceMappings, DomElement {
  @SubTagList("entity")
  List<Entity> getEntities();

  @SubTagList("mapped-superclass")
  List<MappedSuperclass> getMappedSuperclasses();

  @SubTagList("embeddable")
  List<Embeddable> getEmbeddables();

  @Override
  default PsiManager getPsiManager() {
    return getXmlTag().getManager();
  }

  @Override
  default PersistenceMappingsModelHelper getModelHelper() {
    // A new helper is made on each call, and each of its getters calls the DOM getter again, so it
    // reflects the current child tags rather than a copy.
    return new PersistenceMappingsModelHelper() {
      @Override
      public List<? extends PersistentEntity> getPersistentEntities() {
        // The DOM element interfaces also implement the persistence model interfaces, so these
        // lists pass as the wider list types with no conversion.
        return getEntities();
      }

      @Override
      public List<? extends PersistentSuperclass> getPersistentSuperclasses() {
        return getMappedSuperclasses();
      }

      @Override
      public List<? extends PersistentEmbeddable> getPersistentEmbeddables() {
        return getEmbeddables();
      }

      /** The entity-listeners elements are not read. */
      @Override
      public List<? extends PersistenceListener> getPersistentListeners() {
        return List.of();
      }
    };
  }
}
