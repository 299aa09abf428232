/*
 * Flags an entity listener class that has no annotated lifecycle callback methods, and offers a
 * quick fix that generates them. The check registers a problem on the class anchor and hands the
 * fix a smart pointer to the class. The fix runs in two passes over every EntityListenerMethodType
 * value. The first creates each missing callback method; the second re-reads the class and adds
 * the lifecycle annotation to any callback-named method that lacks it. Each edit runs in a write
 * action (skipped for preview copies) and is committed, so the next step sees the change.
 */
package com.intellij.jpa.inspections;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInspection.IntentionAndQuickFixAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.javaee.utils.JavaeeType;
import com.intellij.jpa.highlighting.JpaHighlightingMessages;
import com.intellij.jpa.highlighting.JpaUastInspectionUtil;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.EntityListenerMethodType;
import com.intellij.jpa.requests.SimpleAnnotatedMethodRequest;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.lang.jvm.actions.AnnotationRequestsKt;
import com.intellij.lang.jvm.actions.JvmElementActionFactories;
import com.intellij.lang.jvm.actions.ParametersKt;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJvmSubstitutor;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.TypeConversionUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kotlin.Pair;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UDeclarationKt;
import org.jetbrains.uast.UElementKt;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UastContextKt;

public final class JpaEntityListenerWarningsInspection extends AbstractUastJpaInspection {

  @Override
  protected void checkClass(UClass aClass, PersistenceClassRole role, ProblemsHolder holder, boolean isOnTheFly) {
    // Classes whose persistence role has no entity listener are skipped, so they never get this
    // warning.
    if (role.getEntityListener() == null) return;

    checkNoListenerMethodsDefinedWarning(aClass, holder);
  }

  private static void checkNoListenerMethodsDefinedWarning(final UClass aClass, final ProblemsHolder holder) {
    // One annotated callback of any type is enough to suppress the warning, so findAny stops at
    // the first match instead of collecting them all.
    final Optional<Pair<EntityListenerMethodType, UMethod>> anyAnnotatedMethod = JpaUastInspectionUtil.findEntityListenerMethods(aClass).findAny();
    if (anyAnnotatedMethod.isPresent()) return;

    final PsiElement anchorPsi = UDeclarationKt.getAnchorPsi(aClass);
    final PsiElement classSourcePsi = aClass.getSourcePsi();
    // Both elements are needed: the anchor to place the highlight, and the source PSI to build the
    // pointer the fix uses.
    if (anchorPsi == null || classSourcePsi == null) {
      return;
    }

    // The smart pointer lets the fix find the class again after the file is edited between
    // inspection and fix.
    SmartPsiElementPointer<PsiElement> classPointer = SmartPointerManager.getInstance(holder.getProject()).createSmartPsiElementPointer(classSourcePsi);
    holder.registerProblem(anchorPsi,
                           JpaHighlightingMessages.message("entity.listener.class.has.no.annotated.methods", aClass.getName()),
                           new LocalQuickFix[]{new CreateListenerMethodsFix(classPointer)});
  }

  private static class CreateListenerMethodsFix extends IntentionAndQuickFixAction {
    /**
     * Marked safe for preview, although getFileModifierForPreview builds a new fix pointing into
     * the copied file anyway.
     */
    @FileModifier.SafeFieldForPreview
    private final SmartPsiElementPointer<PsiElement> classPointer;

    private CreateListenerMethodsFix(SmartPsiElementPointer<PsiElement> classPointer) {
      this.classPointer = classPointer;
    }

    @Override
    public @NotNull String getName() {
      return getFamilyName();
    }

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return JpaHighlightingMessages.message("intention.family.generate.entity.listener.methods");
    }

    @Override
    public void applyFix(@NotNull final Project project, final PsiFile psiFile, @Nullable final Editor editor) {
      // If the pointer went stale or no longer maps to a UClass, the fix does nothing.
      final UClass uClass = UastContextKt.toUElementOfExpectedTypes(classPointer.getElement(), UClass.class);
      if (uClass == null) return;
      createEntityListenerMethods(uClass, project, psiFile, editor);
    }

    @NotNull
    @Override
    public IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
      // The preview is reported as empty, so no diff is shown for this fix.
      return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) {
      PsiElement myTargetElement = classPointer.getElement();
      // A stale pointer yields no preview modifier.
      if (myTargetElement == null) return null;
      // The class is located in the preview copy, so the new fix edits that non-physical copy and
      // not the real file.
      PsiElement sameElementInCopy = PsiTreeUtil.findSameElementInCopy(myTargetElement, target);
      SmartPsiElementPointer<PsiElement> nonPhysicalTarget = SmartPointerManager.getInstance(myTargetElement.getProject()).createSmartPsiElementPointer(sameElementInCopy);
      return new CreateListenerMethodsFix(nonPhysicalTarget);
    }
  }

  private static void createEntityListenerMethods(UClass aClass,
                                                  Project project,
                                                  PsiFile psiFile, final Editor editor) {
    // Without a file or editor nothing is generated; runActionInner reads the editor's template
    // state after each action.
    if (psiFile == null || editor == null) return;

    // java.lang.Object serves as the parameter type of generated methods and as the filter for
    // recognising existing ones.
    final PsiClassType objectType = PsiType.getJavaLangObject(aClass.getJavaPsi().getManager(), aClass.getJavaPsi().getResolveScope());

    Map<String, UMethod> existingMethods = findExistingListenerMethods(aClass, objectType);
    for (EntityListenerMethodType methodType : EntityListenerMethodType.values()) {
      // Existing methods are matched only by decapitalized type name and parameter shape, not by
      // annotation, so an unannotated method with the right name blocks creation here and is
      // annotated in the second pass.
      UMethod uMethod = existingMethods.get(StringUtil.decapitalize(methodType.getTypeName()));
      if (uMethod != null) continue; //already exist
      // Only the first action offered by the factories is used; if none is offered, runAction
      // receives null and skips it.
      IntentionAction action = ContainerUtil.getFirstItem(createMethodAction(aClass, methodType, objectType));
      runAction(action, project, editor, psiFile);
    }
    // The UClass is rebuilt from source because methods were added after it was created; the old
    // instance would not list them. On failure the error is logged with the file text and the old
    // class is reused.
    var updatedUClass = UastContextKt.toUElement(aClass.getSourcePsi(), UClass.class);
    if (updatedUClass != null) {
      aClass = updatedUClass;
    } else {
      Logger.getInstance(JpaEntityListenerWarningsInspection.class).error("Wasn't able to update uClass", new Attachment(psiFile.getName(), psiFile.getText()));
    }
    // The second pass sees both pre-existing and newly created methods; created ones already carry
    // their annotation and are skipped.
    existingMethods = findExistingListenerMethods(aClass, objectType);
    // The Java EE flavour discovered from the file picks the fully qualified annotation name to
    // check for and add.
    final JavaeeType javaeeType = JavaeeType.discover(psiFile, JpaAnnotationConstants.ENTITY_ANNO);
    for (EntityListenerMethodType methodType : EntityListenerMethodType.values()) {
      final UMethod uMethod = existingMethods.get(StringUtil.decapitalize(methodType.getTypeName()));
      if (uMethod == null) continue; //not exist
      final UAnnotation annotation = uMethod.findAnnotation(methodType.getMethodAnnotation().fqn(javaeeType));
      if (annotation != null) continue; //annotation already exist
      final PsiMethod psiMethod = UElementKt.getAsJavaPsiElement(uMethod, PsiMethod.class);
      // Add-annotation actions need a Java PSI method; a UAST method without one is skipped.
      if (psiMethod == null) continue; //no java method
      IntentionAction action = ContainerUtil.getFirstItem(JvmElementActionFactories.createAddAnnotationActions(
        psiMethod,
        AnnotationRequestsKt.annotationRequest(methodType.getMethodAnnotation().fqn(javaeeType))
      ));
      runAction(action, project, editor, psiFile);
    }
  }

  /**
   * Keys are method names; of overloads, the first is kept. Only methods with exactly one parameter
   * assignable to Object count, so a primitive parameter is excluded.
   */
  private static @NotNull Map<String, UMethod> findExistingListenerMethods(UClass aClass, PsiClassType objectType) {
    // The size filter runs first, which keeps the get(0) in the next filter in range.
    return StreamEx.of(aClass.getMethods())
           .filter(uMethod -> uMethod.getUastParameters().size() == 1)
           .filter(uMethod -> TypeConversionUtil.isAssignable(objectType, uMethod.getUastParameters().get(0).getType()))
           .toMap(UMethod::getName, uMethod -> uMethod, (first, overload) -> first);
  }

  private static void runAction(IntentionAction action, Project project, Editor editor, PsiFile psiFile) {
    // A null action means no factory could produce a change, so nothing is run.
    if (action == null) return;

    // Preview copies are non-physical and are edited directly; physical files must be changed
    // inside a write action.
    if (IntentionPreviewUtils.isPreviewElement(psiFile)) {
      runActionInner(action, project, editor, psiFile);
    } else {
      ApplicationManager.getApplication().runWriteAction(() -> runActionInner(action, project, editor, psiFile));
    }
  }

  private static void runActionInner(IntentionAction action, Project project, Editor editor, PsiFile psiFile) {
    // Creating a method may start a live template in the editor; ending it makes sure the next
    // action does not run inside an active template.
    action.invoke(project, editor, psiFile);
    final TemplateState templateState = TemplateManagerImpl.getTemplateState(editor);
    if (templateState != null) {
      templateState.gotoEnd(false);
    }
    // Committing syncs the PSI with the document, so the next action and the UClass rebuild see
    // the edit.
    final Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    if (document != null) {
      PsiDocumentManager.getInstance(project).commitDocument(document);
    }
  }

  /**
   * Builds a request for a public void method named after the decapitalized type name, with one
   * Object parameter "o". Its annotation name is resolved from the class PSI here, but from the
   * file's JavaeeType in the second pass.
   */
  private static List<IntentionAction> createMethodAction(UClass aClass, EntityListenerMethodType methodType, PsiClassType objectType) {
    return JvmElementActionFactories.createMethodActions(
      aClass.getJavaPsi(),
      new SimpleAnnotatedMethodRequest(
        StringUtil.decapitalize(methodType.getTypeName()),
        Collections.singletonList(JvmModifier.PUBLIC),
        PsiTypes.voidType(),
        AnnotationRequestsKt.annotationRequest(methodType.getMethodAnnotation().fqn(aClass.getPsi())),
        ParametersKt.expectedParameter(objectType, "o"),
        new PsiJvmSubstitutor(aClass.getJavaPsi().getProject(), PsiSubstitutor.EMPTY)
      )
    );
  }
}
