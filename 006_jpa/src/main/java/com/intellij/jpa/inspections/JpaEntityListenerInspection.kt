/*
 * Checks JPA entity listener classes and the lifecycle callback methods of listeners and entities.
 * An entity listener class must have a public no-argument constructor. When either the listener or
 * the persistent object of the role holds listener methods, the callback methods found for the
 * class are grouped by callback type. Methods declared in this class that share a type with
 * another method are reported, with a fix that removes their annotation. Every found method then
 * has its signature checked, and the expected parameters depend on whether the class is a listener
 * or the entity itself.
 */
package com.intellij.jpa.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.jpa.highlighting.JpaHighlightingMessages
import com.intellij.jpa.highlighting.JpaInspectionUtil
import com.intellij.jpa.highlighting.JpaUastInspectionUtil
import com.intellij.jpa.highlighting.RemoveQuickFix
import com.intellij.jpa.model.common.persistence.mapping.EntityListenerMethodContainer
import com.intellij.jpa.model.common.persistence.mapping.EntityListenerMethodType
import com.intellij.persistence.roles.PersistenceClassRole
import com.intellij.persistence.roles.PersistenceClassRoleEnum
import com.intellij.persistence.util.PersistenceCommonUtil
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.TypeConversionUtil
import kotlin.streams.asSequence
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastVisibility
import org.jetbrains.uast.getAnchorPsi
import org.jetbrains.uast.getUastParentOfType

class JpaEntityListenerInspection : AbstractUastJpaInspection() {

   override fun checkClass(aClass: UClass, role: PersistenceClassRole, holder: ProblemsHolder, isOnTheFly: Boolean) {
      if (role.type == PersistenceClassRoleEnum.ENTITY_LISTENER) {
         JpaInspectionUtil.checkNoArgConstructorExists(aClass, holder, UastVisibility.PUBLIC)
      }
      if (role.entityListener is EntityListenerMethodContainer || role.persistentObject is EntityListenerMethodContainer) {
         checkListenerMethods(aClass, role, holder)
      }
   }

   private fun checkListenerMethods(uClass: UClass, role: PersistenceClassRole, holder: ProblemsHolder) {
      JpaUastInspectionUtil.findEntityListenerMethods(uClass).asSequence()
         .groupBy({ it.first }, { it.second })
         .forEach { (type, methods) ->
            methods.forEach { method ->
               if (methods.size > 1 && method.getUastParentOfType<UClass>(false) == uClass) {
                  reportMultipleAnnotationsOfSameType(method, type, uClass, holder)
               }
               checkEntityListenerMethodSignature(method, role, holder)
            }
         }
   }

   private fun reportMultipleAnnotationsOfSameType(method: UMethod, type: EntityListenerMethodType, aClass: UClass, holder: ProblemsHolder) {
      val anchor = method.getAnchorPsi() ?: return
      // The annotation name is resolved in the context of the class, so the lookup on the method
      // uses the same name the class itself would use.
      val fqn = type.methodAnnotation.fqn(aClass.javaPsi)
      val annotation = method.findAnnotation(fqn)?.javaPsi ?: return
      // A smart pointer keeps the quick fix aimed at the annotation after later edits to the file;
      // if the method has no such annotation, nothing is reported.
      val pointer = SmartPointerManager.getInstance(annotation.project).createSmartPsiElementPointer(annotation)
      holder.registerProblem(anchor,
                             JpaHighlightingMessages.message("more.than.one.method.defined.for.entity.listener.method.type", type.typeName, aClass.javaPsi.name),
                             RemoveQuickFix(pointer))
   }

   private fun checkEntityListenerMethodSignature(uMethod: UMethod, role: PersistenceClassRole, holder: ProblemsHolder) {
      // Every callback is expected to return void, whatever the role.
      JpaInspectionUtil.checkMethodReturnType(uMethod, holder, PsiTypes.voidType())
      if (role.type == PersistenceClassRoleEnum.ENTITY_LISTENER) {
         // The browser is limited to the role's facet and persistence unit, so only entity roles
         // from that unit make a single parameter acceptable.
         val browser = PersistenceCommonUtil.createFacetAndUnitModelBrowser(role.facet, role.persistenceUnit, null)
         val objectType = PsiType.getJavaLangObject(uMethod.javaPsi.manager, uMethod.javaPsi.resolveScope)
         val parameters = uMethod.uastParameters
         // A single parameter typed with an entity or mapped superclass is accepted as is
         if (!(parameters.size == 1 && TypeConversionUtil.isAssignable(objectType, parameters[0].type)
               && PersistenceCommonUtil.getPersistenceRoles(PsiTypesUtil.getPsiClass(TypeConversionUtil.erasure(parameters[0].type)))
                  .any { browser.acceptsRole(it) && (it.type == PersistenceClassRoleEnum.ENTITY || it.type == PersistenceClassRoleEnum.MAPPED_SUPERCLASS) })) {
            // Otherwise the shared parameter check runs with java.lang.Object as the expected
            // parameter type.
            JpaInspectionUtil.checkMethodParameters(uMethod, holder, objectType)
         }
      }
      else {
         // Callbacks declared on the entity itself are checked with no expected parameter type
         // given.
         JpaInspectionUtil.checkMethodParameters(uMethod, holder)
      }
   }

}
