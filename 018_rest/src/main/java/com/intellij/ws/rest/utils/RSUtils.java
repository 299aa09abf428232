/*
 * Static helpers for JAX-RS style REST support: building a resource URL from the path models
 * attached to classes and methods, detecting resource classes, reading annotation values,
 * inserting a path-parameter annotation on a field, and checking which REST libraries a module or
 * project can see. Both getResourcePath overloads read path elements through JamService. The first
 * joins the class path and the method path with at most one added slash. The second feeds segments
 * to UrlMappingBuilder in a fixed order: application path, rest client base URI, class path or the
 * mapping's collected path elements, then method path.
 */
package com.intellij.ws.rest.utils;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.jam.JamService;
import com.intellij.java.library.JavaLibraryUtil;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.microservices.utils.UrlMappingBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.ws.rest.constants.RSAnnotations;
import com.intellij.ws.rest.model.jam.RSApplicationPath;
import com.intellij.ws.rest.model.jam.RSHttpMappingInfo;
import com.intellij.ws.rest.model.jam.RSHttpMethod;
import com.intellij.ws.rest.model.jam.RSJamPath;
import com.intellij.ws.rest.model.jam.RSJamPsiClassPath;
import com.intellij.ws.rest.model.jam.RSJamPsiMethodPath;
import com.intellij.ws.rest.model.jam.microprofile.MicroprofileRegisterRestClient;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RSUtils {
  private RSUtils() {
  }

  /**
   * Example: class path "/users" and method path "{id}" give "/users/{id}". With no class path the
   * buffer is empty, so "{id}" becomes "/{id}".
   */
  @NotNull
  @NlsSafe
  public static String getResourcePath(@NotNull RSHttpMethod httpMethod) {
    StringBuilder buffer = new StringBuilder();
    // The cast requires the http method to be backed by a PsiMethod.
    PsiMethod psiMethod = (PsiMethod)httpMethod.getPsiElement();
    JamService service = JamService.getJamService(psiMethod.getProject());
    PsiClass containingClass = psiMethod.getContainingClass();
    if (containingClass != null) {
      RSJamPsiClassPath psiClassPath = service.getJamElement(containingClass, RSJamPsiClassPath.META);
      if (psiClassPath != null) {
        buffer.append(psiClassPath.getResourceValue());
      }
    }

    RSJamPsiMethodPath methodPathResource = service.getJamElement(psiMethod, RSJamPsiMethodPath.META);
    if (methodPathResource != null) {
      String resourceValue = methodPathResource.getResourceValue();
      if (resourceValue != null) {
        // A slash is added only when neither side supplies one, so "/users" plus "/{id}" joins as
        // "/users/{id}".
        if (!buffer.toString().endsWith("/") && !resourceValue.startsWith("/")) {
          buffer.append("/");
        }
        buffer.append(resourceValue);
      }
    }
    return buffer.toString();
  }

  @Nullable
  public static String getResourcePath(@NotNull RSHttpMappingInfo httpMapping) {
    // Segments come out in the order appendSegment is called, so the order of the blocks below
    // sets the URL layout.
    UrlMappingBuilder builder = new UrlMappingBuilder();
    RSHttpMethod mapping = httpMapping.getMapping();
    Project project = ((PsiMethod)mapping.getPsiElement()).getProject();
    JamService service = JamService.getJamService(project);

    final PsiClass application = httpMapping.getApplication();
    if (application != null) {
      // This lookup passes the key first and the element second, unlike the meta-based lookups
      // below.
      final RSApplicationPath applicationPath = service.getJamElement(RSApplicationPath.PATH_JAM_KEY, application);
      if (applicationPath != null) {
        String pathResourceValue = applicationPath.getResourceValue();
        // A null or empty application path adds no segment.
        if (StringUtil.isNotEmpty(pathResourceValue)) {
          builder.appendSegment(pathResourceValue);
        }
      }
    }

    final PsiClass containingClass = httpMapping.getHolder();
    if (containingClass != null) {
      final MicroprofileRegisterRestClient registerRestClient = service.getJamElement(containingClass, MicroprofileRegisterRestClient.META);
      if (registerRestClient != null) {
        // The rest client base URI goes after the application path and before any class-level
        // path.
        builder.appendSegment(registerRestClient.getBaseUri());
      }

      RSJamPsiClassPath psiClassPath = service.getJamElement(containingClass, RSJamPsiClassPath.META);
      if (psiClassPath != null) {
        builder.appendSegment(psiClassPath.getResourceValue());
      }
      else {
        // no class-level path: use the path elements collected for this mapping
        for (PsiElementRef<PsiMember> pointer : httpMapping.getPathPointers()) {
          final PsiMember element = pointer.getPsiElement();
          // Pointers whose elements are gone or invalid are skipped rather than failing the whole
          // mapping.
          if (element != null && element.isValid()) {
            final RSJamPath<?> path = service.getJamElement(RSJamPath.PATH_JAM_KEY, element);
            if (path != null) {
              builder.appendSegment(path.getResourceValue());
            }
          }
        }
      }
    }

    // The method path is always the last segment, after every class-level contribution.
    PsiMethod psiMethod = (PsiMethod)mapping.getPsiElement();
    RSJamPsiMethodPath methodPathResource = service.getJamElement(psiMethod, RSJamPsiMethodPath.META);
    if (methodPathResource != null) {
      String resourceValue = methodPathResource.getResourceValue();
      if (resourceValue != null) {
        builder.appendSegment(resourceValue);
      }
    }

    // Declared nullable, so callers must handle a null result from the builder.
    return builder.buildOrNull();
  }

  /**
   * CHECK_HIERARCHY also counts a path annotation declared on a superclass or interface.
   * PATH.all() accepts every variant of the path annotation.
   */
  public static boolean isResourceClass(@NotNull PsiClass resource) {
    return AnnotationUtil.isAnnotated(resource, Arrays.asList(RSAnnotations.PATH.all()), AnnotationUtil.CHECK_HIERARCHY);
  }

  @Nullable
  public static String getAnnotationValue(@NotNull PsiAnnotation anno) {
    // Reads the "value" attribute as a string. The result is null when no string value resolves.
    return AnnotationModelUtil.getStringValue(anno, "value", null).getValue();
  }

  /**
   * Leaves the field unchanged when it has no modifier list or its file cannot be made writable.
   */
  public static void annotateFieldWithPathParam(Project project, PsiField field, String name) {
    PsiModifierList modifierList = field.getModifierList();
    if (modifierList == null) {
      return;
    }

    final PsiFile psiFile = field.getContainingFile();
    if (!FileModificationService.getInstance().prepareFileForWrite(psiFile)) return;
    final PsiElementFactory factory = JavaPsiFacade.getInstance(project).getElementFactory();
    final PsiAnnotation annotation =
      factory.createAnnotationFromText("@" + RSAnnotations.PATH_PARAM.fqn(field) + "(\"" + name +"\")", field);

    // Inserting before the first child puts the new annotation ahead of existing annotations and
    // modifiers.
    final PsiElement firstChild = modifierList.getFirstChild();
    if (firstChild != null) {
      modifierList.addBefore(annotation, firstChild);
    } else {
      modifierList.add(annotation);
    }
    // Replaces the fully qualified annotation name with a short name plus an import where
    // possible.
    JavaCodeStyleManager.getInstance(project).shortenClassReferences(modifierList);
  }
  /**
   * True if either the javax or the jakarta form of the path annotation class is on the module's
   * classpath.
   */
  public static boolean hasRestLibrary(@Nullable Module module) {
    return
      JavaLibraryUtil.hasLibraryClass(module, RSAnnotations.PATH.javax()) ||
      JavaLibraryUtil.hasLibraryClass(module, RSAnnotations.PATH.jakarta());
  }

  public static boolean hasRestLibrary(@NotNull Project project) {
    return
      JavaLibraryUtil.hasLibraryClass(project, RSAnnotations.PATH.javax()) ||
      JavaLibraryUtil.hasLibraryClass(project, RSAnnotations.PATH.jakarta());
  }

  /**
   * Detection relies only on the presence of one class from that library.
   */
  public static boolean hasRestEasy(@NotNull Project project) {
    return JavaLibraryUtil.hasLibraryClass(project, "org.jboss.resteasy.core.ResteasyContext");
  }

  public static boolean hasJersey(@NotNull Project project) {
    return JavaLibraryUtil.hasLibraryClass(project, "org.glassfish.jersey.server.ServerConfig");
  }
}
