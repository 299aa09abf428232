/*
 * Builds the classes of annotation-based JPA mappings: entities, mapped superclasses, embeddables
 * and entity listeners. Each add method hands the inherited addPersistentObject the JAM meta for
 * its kind and, for entities only, the entity annotation's qualified name. getOrCreateModelObject
 * first registers a new class with the persistence unit's manipulator, if the package has one, and
 * then returns the class's JAM element. The create actions follow the same path, with the
 * directory and class name taken from the action's pair.
 */
package com.intellij.jpa.model.manipulators;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.javaee.JavaeeIcons;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.jpa.JpaMessages;
import com.intellij.jpa.model.annotations.mapping.EmbeddableImpl;
import com.intellij.jpa.model.annotations.mapping.EntityImpl;
import com.intellij.jpa.model.annotations.mapping.EntityListenerImpl;
import com.intellij.jpa.model.annotations.mapping.JamEntityMappings;
import com.intellij.jpa.model.annotations.mapping.MappedSuperclassImpl;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.xml.persistence.PersistenceUnit;
import com.intellij.jpa.util.JpaUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.PersistenceHelper;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistencePackage;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.manipulators.PersistenceAction;
import com.intellij.persistence.model.manipulators.PersistenceUnitManipulator;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameHelper;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manipulates a JamEntityMappings target, in which mapped objects are annotated classes rather
 * than XML elements.
 */
public class JpaAnnoMappingsManipulator extends JpaMappingsManipulatorBase<JamEntityMappings> {
  
  public JpaAnnoMappingsManipulator(JamEntityMappings target) {
    super(target);
  }

  @Override
  public List<PersistenceAction> getCreateActions() {
    // Returns four actions: three of MyAnnoObjectAction, each carrying its own annotation, and one
    // entity listener action, which takes no annotation argument.
    return Arrays.asList(
      new MyAnnoObjectAction<>(this, JpaMessages.message(
        "action.name.create.persistent.entity"), JavaeeIcons.ENTITY_ICON, EntityImpl.class, EntityImpl.ENTITY_META,
                                  JpaAnnotationConstants.ENTITY_ANNO,
                                  JpaMessages.message("persistence.entity.type")),
      new MyAnnoObjectAction<>(this, JpaMessages.message(
        "action.name.create.mappedsuperclass"), JavaeeIcons.MAPPED_SUPERCLASS_ICON, MappedSuperclassImpl.class,
                                  MappedSuperclassImpl.MAPPED_SUPERCLASS_META,
                                  JpaAnnotationConstants.MAPPED_SUPERCLASS_ANNO,
                                  JpaMessages.message("persistence.mappedsuperclass.type")),
      new MyAnnoObjectAction<>(this, JpaMessages.message(
        "action.name.create.embeddable"), JavaeeIcons.EMBEDDABLE_ICON, EmbeddableImpl.class, EmbeddableImpl.EMBEDDABLE_META,
                                  JpaAnnotationConstants.EMBEDDABLE_ANNO,
                                  JpaMessages.message("persistence.embeddable.type")),
      new MyListenerAction<>(this, JpaMessages.message(
        "action.name.create.entity.listener"), JavaeeIcons.ENTITY_LISTENER_ICON, EntityListenerImpl.class,
                                EntityListenerImpl.ENTITY_LISTENER_META,
                                JpaMessages.message("persistence.entity.listener.type")));
  }

  @Override
  @Nullable
  public EntityImpl addEntity(@NotNull Module module, PsiDirectory generalDir, PersistencePackage pkg, String qualifiedClassName,
                              String objectName) throws IncorrectOperationException {
    // The annotation name is resolved against the module, so the qualified name written depends on
    // what that module provides; null comes back when no object was created.
    final EntityImpl entity =
      addPersistentObject(generalDir, pkg, EntityImpl.class, EntityImpl.ENTITY_META, qualifiedClassName,
                               JpaAnnotationConstants.ENTITY_ANNO.fqn(module));

    // an explicit entity name is only written when it differs from the default (the short class name)
    if (entity != null && StringUtil.isNotEmpty(objectName)) {
      // For example, with class "a.b.Order" the name "Order" writes nothing, while "PurchaseOrder"
      // is written as the entity name.
      if (!Objects.equals(objectName, PsiNameHelper.getShortClassName(qualifiedClassName))) {
        entity.getName().setStringValue(objectName);
      }
    }

    return entity;
  }

  @Override
  @Nullable
  public MappedSuperclassImpl addSuperclass(PsiDirectory parentDir, PersistencePackage pkg, String qualifiedName)
    throws IncorrectOperationException {
    // A null annotation name is passed here, unlike in addEntity; addEmbeddable below does the
    // same.
    return addPersistentObject(parentDir, pkg, MappedSuperclassImpl.class, MappedSuperclassImpl.MAPPED_SUPERCLASS_META, qualifiedName,
                               null);
  }

  @Override
  @Nullable
  public EmbeddableImpl addEmbeddable(PsiDirectory parentDir, PersistencePackage pkg, String qualifiedName)
    throws IncorrectOperationException {
    return addPersistentObject(parentDir, pkg, EmbeddableImpl.class, EmbeddableImpl.EMBEDDABLE_META, qualifiedName, null);
  }

  /**
   * Returns null when no JAM element of the requested meta exists for the class.
   */
  @Override
  @Nullable
  protected <T> T getOrCreateModelObject(PersistencePackage pkg, Class<T> clazz, final JamClassMeta<?> classMeta, final PsiClass value) {
    // entity listeners are not registered as classes of the persistence unit
    if (pkg != null && clazz != EntityListenerImpl.class) {
      // The unit manipulator is looked up from the registry for this package; a package without
      // one skips registration silently.
      PersistenceUnitManipulator unitManipulator =
        PersistenceHelper.getHelper().getManipulatorsRegistry().getManipulator(pkg, PersistenceUnitManipulator.class);
      if (unitManipulator != null) {
        unitManipulator.ensureClassIncluded(value);
      }
    }
    return  JpaAnnoObjectManipulator.getClassJamElement(classMeta, value);
  }

  /**
   * Create action for annotated persistent objects; myPair holds the target directory first and
   * the class name second.
   */
  static class MyAnnoObjectAction<V extends PersistentObject> extends MyObjectAction<V> {
    /**
     * May be null, in which case createClassAndModelObject passes a null annotation name.
     */
    private final JavaeeClass myAnnotation;

    MyAnnoObjectAction(MappingsManipulatorBase manipulator, String actionName, Icon icon, Class<V> clazz,
                              JamClassMeta<?> jamMeta, JavaeeClass annotation, @Nls String type) {
      super(manipulator, actionName, icon, clazz, jamMeta, type);
      myAnnotation = annotation;
    }

    @Override
    protected PsiElement getTargetElement() {
      // Reuses an existing class with that name in the directory, so the action can target a class
      // that is already there.
      final PsiClass existingClass = MappingsManipulatorBase.getExistingClass((String)myPair.getSecond(), (PsiDirectory)myPair.getFirst());
      try {
        // Otherwise a new class is built by the project's element factory from the name in myPair,
        // without adding it to the directory.
        return existingClass != null ? existingClass : JavaPsiFacade.getInstance(getManipulator().getManipulatorTarget().getPsiManager().getProject()).getElementFactory().createClass((String)myPair.getSecond());
      }
      catch (IncorrectOperationException e) {
        // A bad class name is not expected here; with assertions disabled the method returns null.
        assert false: e;
        return null;
      }
    }

    @Override
    protected Pair<V, PsiClass> createClassAndModelObject() {
      // The annotation name is resolved against the target directory, so it matches what that
      // location provides.
      String annoFqn = myAnnotation != null ? myAnnotation.fqn((PsiElement)myPair.getFirst()) : null;
      // Delegates to the manipulator's addPersistentObject with the action's unit, class, meta and
      // pair, returning the model object together with its class.
      return getManipulator().addPersistentObject(myUnit, myClazz, myJamMeta, myPair, annoFqn);
    }

    @Override
    public void addAffectedElements(@NotNull Collection<PsiElement> elements) {
      // The base elements come first; the unit descriptor is appended only in the case below.
      super.addAffectedElements(elements);
      // with unlisted classes excluded the new class has to be added to the unit descriptor as well
      if (myUnit instanceof PersistenceUnit && JpaUtil.isExcludeUnlistedClasses((PersistenceUnit)myUnit)) {
        elements.add(myUnit.getIdentifyingPsiElement());
      }
    }

  }
}
