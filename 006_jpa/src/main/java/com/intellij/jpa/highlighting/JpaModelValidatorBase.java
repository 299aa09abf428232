/*
 * Base ModelValidator for JPA attribute mappings that returns a localized message or null.
 * getAttributeTypeProblem sorts an attribute's Java type into single value, map or other
 * container, checks that the attribute kind accepts that shape, then passes each component (single
 * value, map value, map key) to getComponentTypeProblem. That method checks the persistence roles
 * of the component class, or else that it is an acceptable basic type. myBrowser decides which
 * roles count and which classes are mapped. getRelationshipProblem checks that the two sides of a
 * relationship have corresponding types.
 */
package com.intellij.jpa.highlighting;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.jpa.model.common.persistence.mapping.AttributeType;
import com.intellij.jpa.model.common.persistence.mapping.JpaAttributeType;
import com.intellij.jpa.util.JpaUtil;
import com.intellij.persistence.model.PersistentAttributeType;
import com.intellij.persistence.model.PersistentAttributeType.AttributeComponent;
import com.intellij.persistence.model.PersistentRelationshipAttribute;
import com.intellij.persistence.model.RelationshipType;
import com.intellij.persistence.model.validators.ModelValidator;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.persistence.roles.PersistenceClassRoleEnum;
import com.intellij.persistence.util.JavaContainerType;
import com.intellij.persistence.util.JavaTypeInfo;
import com.intellij.persistence.util.PersistenceCommonUtil;
import com.intellij.persistence.util.PersistenceModelBrowser;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.util.PsiTypesUtil;
import com.intellij.psi.util.TypeConversionUtil;

import java.util.Arrays;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.jpa.highlighting.JpaHighlightingMessages.message;
import static com.intellij.persistence.model.PersistentAttributeType.AttributeComponent.COLLECTION_VALUE;
import static com.intellij.persistence.model.PersistentAttributeType.AttributeComponent.COLLECTION_VALUE_KEY;
import static com.intellij.persistence.model.PersistentAttributeType.AttributeComponent.SINGLE;
import static com.intellij.persistence.model.PersistentAttributeType.ComponentType.BASIC;
import static com.intellij.persistence.model.PersistentAttributeType.ComponentType.EMBEDDABLE;
import static com.intellij.persistence.model.PersistentAttributeType.ComponentType.ENTITY;

public abstract class JpaModelValidatorBase implements ModelValidator {
  /**
   * Set once by the constructor; used to filter roles and to look up persistent objects for a
   * class.
   */
  protected PersistenceModelBrowser myBrowser;

  public JpaModelValidatorBase(PersistenceModelBrowser browser) {
    myBrowser = browser;
  }

  /**
   * Checks stop at the first problem found. A BASIC attribute whose type is a non-map container
   * skips the last branch and gets null.
   */
  @Nullable
  @Nls
  public String getAttributeTypeProblem(final PersistentAttributeType type, final JavaTypeInfo typeInfo, final boolean isLob) {
    final boolean acceptsSingle = type.accepts(SINGLE, PersistentAttributeType.ComponentType.ANY);

    // A Lob, a non-container type, or an array when the attribute accepts a single value is
    // checked as one value, so such an array is not treated as a collection.
    if (typeInfo.containerType == null || isLob || (typeInfo.containerType == JavaContainerType.ARRAY && acceptsSingle)) {
      if (!acceptsSingle) {
        return message("attribute.should.be.collection", type.getTypeName());
      }
      return getComponentTypeProblem(type, SINGLE, typeInfo.getConverterClass(), typeInfo.baseType, isLob);
    }
    else if (typeInfo.containerType == JavaContainerType.MAP) {
      if (!type.accepts(COLLECTION_VALUE_KEY, PersistentAttributeType.ComponentType.ANY)) {
        return message("attribute.should.not.be.map", type.getTypeName());
      }
      final String containerProblem = getContainerTypeProblem(type, typeInfo);
      if (containerProblem != null) {
        return containerProblem;
      }

      // The first type parameter is checked as the map value and the second as the key; a raw map
      // with no parameters skips both checks.
      final String valueProblem =
        typeInfo.parameters.length == 0 ? null : getComponentTypeProblem(type, COLLECTION_VALUE, typeInfo.getConverterClass(),
                                                                         typeInfo.parameters[0], false);
      if (valueProblem != null) {
        return valueProblem;
      }

      final String keyProblem =
        typeInfo.parameters.length < 2 ? null : getComponentTypeProblem(type, COLLECTION_VALUE_KEY, typeInfo.getConverterClass(),
                                                                        typeInfo.parameters[1], false);
      if (keyProblem != null) {
        return keyProblem;
      }
    }
    else if (type != JpaAttributeType.BASIC) {
      if (!type.accepts(COLLECTION_VALUE, PersistentAttributeType.ComponentType.ANY)) {
        // When a converter class is present this case yields null instead of the
        // should-not-be-collection message.
        return typeInfo.getConverterClass() == null ? message("attribute.should.not.be.collection", type.getTypeName()) : null;
      }
      final String containerProblem = getContainerTypeProblem(type, typeInfo);
      if (containerProblem != null) {
        return containerProblem;
      }
      return typeInfo.parameters.length == 0
             ? null
             : getComponentTypeProblem(type, COLLECTION_VALUE, typeInfo.getConverterClass(), typeInfo.parameters[0], false);
    }
    return null;
  }

  @Nullable
  @Nls
  protected String getContainerTypeProblem(PersistentAttributeType type, JavaTypeInfo typeInfo) {
    // Finds no problem by default; subclasses override it to add container checks.
    return null;
  }

  /**
   * Type parameters pass. If the class has roles, at least one role accepted by myBrowser must be
   * an embeddable or entity that the attribute accepts for this component. With no roles, a
   * non-null type must be accepted as BASIC, must pass the embedded check, and unless EMBEDDED,
   * EMBEDDED_ID or converted must be a basic persistent type.
   */
  @Nullable
  @Nls
  protected String getComponentTypeProblem(
    final PersistentAttributeType type, final AttributeComponent component,
    final PsiClass converterClass, final PsiType psiType, boolean isLob) {
    final PsiClass psiClass = PsiTypesUtil.getPsiClass(psiType);
    if (psiClass instanceof PsiTypeParameter) {
      return null;
    }
    // one of the super classes or interfaces can be persistent entity
    final PersistenceClassRole[] roles;
    if (type == JpaAttributeType.EMBEDDED) {
      roles = StreamEx.of(JamCommonUtil.getSuperClassList(psiClass))
        .flatMap(it -> Arrays.stream(PersistenceCommonUtil.getPersistenceRoles(it)))
        .toArray(PersistenceClassRole.EMPTY_ARRAY);
    }
    else {
      roles = PersistenceCommonUtil.getPersistenceRoles(psiClass);
    }

    if (roles.length > 0) {
      boolean accepted = false;
      for (PersistenceClassRole role : roles) {
        if (myBrowser.acceptsRole(role)) {
          // Roles that myBrowser does not accept are skipped without affecting the result.
          accepted = role.getType() == PersistenceClassRoleEnum.EMBEDDABLE && type.accepts(component, EMBEDDABLE) ||
                     role.getType() == PersistenceClassRoleEnum.ENTITY && type.accepts(component, ENTITY);

          if (accepted) {
            break;
          }
        }
      }
      if (!accepted) {
        // The message always names the title of the first role, whichever role failed.
        return message("attribute.0.component.1.should.not.be.2", type.getTypeName(), getComponentDisplayName(component), roles[0].getTitle());
      }
    }
    else if (psiType == null ||
             !type.accepts(component, BASIC) ||
             !isAcceptablePsiTypeForEmbedded(type, psiType) ||
             type != JpaAttributeType.EMBEDDED && type != JpaAttributeType.EMBEDDED_ID && converterClass == null &&
             !JpaUtil.isBasicPersistentAttributeType(psiType, isLob)) {
      // A null type is shown as the text "null".
      return message("attribute.0.component.1.should.not.be.2", type.getTypeName(), getComponentDisplayName(component),
                     psiType != null ? psiType.getPresentableText() : "null");
    }
    return null;
  }

  /**
   * True for any attribute type but EMBEDDED; an EMBEDDED attribute rejects primitives such as int
   * and wrappers such as Integer.
   */
  private static boolean isAcceptablePsiTypeForEmbedded(final PersistentAttributeType attributeType, final PsiType psiType) {
    if (attributeType != JpaAttributeType.EMBEDDED) {
      return true;
    }
    return !TypeConversionUtil.isPrimitiveAndNotNull(psiType) && !TypeConversionUtil.isPrimitiveWrapper(psiType);
  }

  /**
   * The base type is looked up only for non-container types, while every type parameter is looked
   * up in all cases, so a Map<String, Foo> counts when Foo has persistent objects.
   */
  protected boolean doesAttributeReferenceMappedClasses(final JavaTypeInfo typeInfo) {
    if (typeInfo.containerType == null &&
        myBrowser.queryPersistentObjects(PsiTypesUtil.getPsiClass(typeInfo.baseType)).findFirst() != null) {
      return true;
    }
    for (PsiType parameter : typeInfo.parameters) {
      if (myBrowser.queryPersistentObjects(PsiTypesUtil.getPsiClass(parameter)).findFirst() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Non-empty names end in a space so they sit directly before the next word in the message;
   * SINGLE adds nothing.
   */
  protected String getComponentDisplayName(final AttributeComponent component) {
    switch (component) {
      case SINGLE:
        return "";
      case COLLECTION_VALUE:
        return "value ";
      case COLLECTION_VALUE_KEY:
        return "key ";
    }
    throw new IncompatibleClassChangeError();
  }

  /**
   * Returns null when the source's relationship type corresponds to the target's; otherwise the
   * message names both attribute types and the target's name.
   */
  @Override
  public String getRelationshipProblem(@NotNull final PersistentRelationshipAttribute source, @NotNull final PersistentRelationshipAttribute target) {
    final RelationshipType sourceType = source.getAttributeModelHelper().getRelationshipType();
    final RelationshipType targetType = target.getAttributeModelHelper().getRelationshipType();

    if(sourceType.corresponds(targetType)) return null;

    final String targetAttributeTypeName = AttributeType.getAttributeType(target).getTypeName();
    final String sourceAttributeTypeName = AttributeType.getAttributeType(source).getTypeName();
    return message("attribute.opposite.type.incorrect",
                   sourceAttributeTypeName, targetAttributeTypeName, target.getName().getValue());
  }
}
