/*
 * Gathers JAX-RS resource data from JAM models registered for both the javax and jakarta path and
 * application-path annotation names, running the javax query before the jakarta one. Classes with
 * a path annotation are split into server resources (non-interfaces) and client definitions
 * (interfaces), and each is paired with every application-path class, or with null when there is
 * none. HTTP mappings come from a class's HTTP-method members plus a recursive walk through
 * sub-resource locator methods, carrying the chain of locators taken. Module and project results
 * are cached in CachedValuesManager and recomputed when the UAST tracker changes, plus the Java
 * library tracker for server mapping variants.
 */
package com.intellij.ws.rest.model.jam

import com.intellij.jam.JamService
import com.intellij.java.library.JavaLibraryModificationTracker
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.inlay.ProviderGroupKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElementRef
import com.intellij.psi.PsiMember
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiUtil
import com.intellij.uast.UastModificationTracker
import com.intellij.ws.rest.constants.RSAnnotations
import com.intellij.ws.rest.utils.RSUtils
import com.intellij.ws.rest.view.RSPsiClassPath

object RSJamModel {

  @JvmField
  val RS_PROVIDER_GROUP_KEY: ProviderGroupKey = ProviderGroupKey("jax.rs.group.key")

  /**
   * Searches the whole project scope, libraries included, and materializes the lazy sequence into
   * a list.
   */
  @JvmStatic
  fun getPsiClassPaths(project: Project): List<RSJamPsiClassPath> = GlobalSearchScope.allScope(project).let { getPsiClassPaths(project, it).toList() }

  /**
   * Limits the search to the module, its dependencies and its libraries.
   */
  @JvmStatic
  fun getPsiClassPaths(module: Module): List<RSJamPsiClassPath> =
    getPsiClassPaths(module.project, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)).toList()

  @JvmStatic
  fun findServerPaths(module: Module, scope: GlobalSearchScope): Collection<RSPsiClassPath> {
    val project = module.project
    // Only non-interface classes count as server resources here; interfaces go to findClientPaths
    // instead.
    val psiClassPaths = getPsiClassPaths(project, scope).filter { !it.psiElement.isInterface }.toList()
    return getClassPaths(module, scope, psiClassPaths)
  }

  @JvmStatic
  private fun getClassPaths(module: Module, scope: GlobalSearchScope, psiClassPaths: List<RSJamPsiClassPath>): List<RSPsiClassPath> {
    val project = module.project
    val applicationPaths = getApplicationPaths(project, scope).toList()
    // With no application-path class, each resource is paired with null. Otherwise the result is a
    // cross product ordered by resource: 3 resources and 2 application classes give 6 entries, the
    // first two both for resource one.
    return if (applicationPaths.isEmpty()) {
      psiClassPaths.map { RSPsiClassPath(it, null) }
    }
    else {
      val paths = mutableListOf<RSPsiClassPath>()
      for (psiClassPath in psiClassPaths) {
        for (applicationPath in applicationPaths) {
          paths.add(RSPsiClassPath(psiClassPath, applicationPath))
        }
      }
      paths
    }
  }

  @JvmStatic
  fun findClientPaths(module: Module, scope: GlobalSearchScope): List<RSPsiClassPath> {
    val project = module.project
    // Interfaces with a path annotation are treated as client definitions.
    val psiClassPaths = getPsiClassPaths(project, scope).filter { it.psiElement.isInterface }.toList()
    return getClassPaths(module, scope, psiClassPaths)
  }

  @JvmStatic
  private fun getPsiClassPaths(project: Project, scope: GlobalSearchScope) = sequence {
    yieldAll(JamService.getJamService(project).getJamClassElements(RSJamPsiClassPath.META, RSAnnotations.PATH.javax(), scope))
    yieldAll(JamService.getJamService(project).getJamClassElements(RSJamPsiClassPath.META, RSAnnotations.PATH.jakarta(), scope))
  }

  @JvmStatic
  fun getApplicationPaths(project: Project, scope: GlobalSearchScope) = sequence {
    yieldAll(JamService.getJamService(project).getJamClassElements(RSApplicationPath.META, RSAnnotations.APPLICATION_PATH.javax(), scope))
    yieldAll(JamService.getJamService(project).getJamClassElements(RSApplicationPath.META, RSAnnotations.APPLICATION_PATH.jakarta(), scope))
  }

  @JvmStatic
  fun hasPathAnnotatedClasses(project: Project, searchScope: GlobalSearchScope): Boolean {
    // Returns early when no REST library is present, before any annotation search.
    if (!RSUtils.hasRestLibrary(project)) {
      return false
    }
    return hasAnnotatedClasses(project, searchScope, RSAnnotations.PATH.javax()) ||
           hasAnnotatedClasses(project, searchScope, RSAnnotations.PATH.jakarta())
  }

  @JvmStatic
  private fun hasAnnotatedClasses(project: Project, searchScope: GlobalSearchScope, anno: String): Boolean {
    // The annotation class is looked up in the whole project scope, so it can come from a library
    // even when searchScope is narrower. If it is absent, the result is false.
    val pc = JavaPsiFacade.getInstance(project).findClass(anno, GlobalSearchScope.allScope(project)) ?: return false
    val query = AnnotatedElementsSearch.searchPsiClasses(pc, searchScope)
    // anyMatch stops at the first annotated class, so this check does not enumerate every match.
    return query.anyMatch { it != null }
  }

  @JvmStatic
  fun getHttpMethods(psiClass: PsiClass): List<RSHttpMethod> {
    return JamService.getJamService(psiClass.project).getAnnotatedMembersList(psiClass, RSHttpMethod.RS_HTTP_METHOD_JAM_KEY, 10)
  }

  @JvmStatic
  fun getHttpMappings(psiClass: PsiClass, applicationPath: PsiClass? = null): List<RSHttpMappingInfo> {
    val jamService = JamService.getJamService(psiClass.project)
    return getHttpMappings(jamService, psiClass, applicationPath).toList()
  }

  @JvmStatic
  fun resolvePaths(module: Module, resolveUrl: UrlPath): Sequence<RSHttpMappingInfo> {
    val allServerPathsVariants = getAllServerPathsVariants(module)
    // Filters the cached list lazily, parsing each mapping's resource path and keeping those
    // compatible with the requested URL.
    return allServerPathsVariants.asSequence().filter {
      val resourcePath = RsUrlPathSpecification.parsePath(RSUtils.getResourcePath(it))
      resourcePath.isCompatibleWith(resolveUrl)
    }
  }

  @JvmStatic
  fun getAllServerPathsVariants(module: Module): List<RSHttpMappingInfo> {
    // Cached per module and rebuilt when UAST or Java library modifications are reported.
    return CachedValuesManager.getManager(module.project).getCachedValue(module) {
      val project = module.project
      // The true argument brings test sources into the scope.
      val scope = module.getModuleWithDependenciesAndLibrariesScope(true)
      val paths = getServerPsiMethodPaths(project, scope).toList()
      CachedValueProvider.Result.create(paths,
                                        UastModificationTracker.getInstance(project),
                                        JavaLibraryModificationTracker.getInstance(module.project))
    }
  }

  @JvmStatic
  private fun getServerPsiMethodPaths(project: Project, scope: GlobalSearchScope): Sequence<RSHttpMappingInfo> {
    val jamService = JamService.getJamService(project)
    // Application-path models whose element is null are dropped before pairing.
    val applicationPaths = getApplicationPaths(project, scope).mapNotNull { it.psiElement }.toList()
    // flatMap stays lazy; mappings are built only when the caller materializes the sequence.
    return getPsiClassPaths(project, scope).filter { !it.psiElement.isInterface }.flatMap {
      getHttpMappingsWithApplicationPaths(jamService, it.psiElement, applicationPaths)
    }
  }

  private fun getHttpMappingsWithApplicationPaths(jamService: JamService,
                                                  psiClass: PsiClass,
                                                  applicationPaths: List<PsiClass>): ArrayList<RSHttpMappingInfo> {
    // A resource with 2 mappings and 3 application classes yields 6 infos, one full set per
    // application class.
    return if (applicationPaths.isEmpty()) {
      getHttpMappings(jamService, psiClass)
    }
    else {
      val paths = ArrayList<RSHttpMappingInfo>()
      for (applicationPath in applicationPaths) {
        paths.addAll(getHttpMappings(jamService, psiClass, applicationPath))
      }
      paths
    }
  }

  /**
   * Direct HTTP-method members come first, then sub-resource mappings. pathPointers holds the
   * locator chain that led to psiClass and is passed as-is to each info created here.
   */
  @JvmStatic
  private fun getHttpMappings(jamService: JamService,
                              psiClass: PsiClass,
                              applicationPath: PsiClass? = null,
                              pathPointers: ArrayList<PsiElementRef<PsiMember>> = arrayListOf()): ArrayList<RSHttpMappingInfo> {
    val map = ArrayList<RSHttpMappingInfo>()
    map.addAll(jamService.getAnnotatedMembersList(psiClass, RSHttpMethod.RS_HTTP_METHOD_JAM_KEY, 10).map { method ->
      RSHttpMappingInfo(method, psiClass, applicationPath, pathPointers)
    })
    map.addAll(getSubResourceHttpMappings(jamService, psiClass, applicationPath, pathPointers))
    return map
  }

  @JvmStatic
  private fun getSubResourceHttpMappings(jamService: JamService,
                                         psiClass: PsiClass,
                                         applicationPath: PsiClass? = null,
                                         pathPointers: ArrayList<PsiElementRef<PsiMember>>): ArrayList<RSHttpMappingInfo> {
    // At the root call the chain is empty, so it is seeded with the resource class itself.
    if (pathPointers.isEmpty()) pathPointers.add(PsiElementRef.real(psiClass))
    val subResources = ArrayList<RSHttpMappingInfo>()
    for (rsJamPath in jamService.getAnnotatedMembersList(psiClass, RSJamPsiMethodPath.METHOD_JAM_KEY, 10)) {
      getMethodParamPathType(rsJamPath)?.let {
        val ref: PsiElementRef<PsiMember> = PsiElementRef.real(rsJamPath.psiElement)
        // A locator already in the chain is skipped, so a locator whose return type leads back
        // into the chain does not recurse again.
        if (!pathPointers.contains(ref)) {
          // Recursion uses a copied chain, so sibling locators do not see each other's entries.
          subResources.addAll(getHttpMappings(jamService, it, applicationPath, addSubResourcesPath(pathPointers, ref)).toList())
        }
      }
    }
    return subResources
  }

  @JvmStatic
  fun getMethodParamPathType(rsJamPath: RSJamPsiMethodPath): PsiClass? {
    // The type check also rejects a null return type, so such methods yield null.
    val returnType = rsJamPath.psiElement.returnType
    if (returnType is PsiClassType) {
      val resolve = returnType.resolve()
      // A locator returning OrderResource resolves to that class. One returning
      // Class<OrderResource> falls through and resolves the first type argument instead.
      if ("java.lang.Class" != resolve?.qualifiedName) {
        return resolve
      }
      val substituteTypeParameter = PsiUtil.substituteTypeParameter(returnType, "java.lang.Class", 0, true)
      // If the type argument is not a class type, for example a wildcard, the method returns null.
      if (substituteTypeParameter is PsiClassType) {
        return substituteTypeParameter.resolve()
      }
    }
    return null
  }

  private fun addSubResourcesPath(
    pathPointers: ArrayList<PsiElementRef<PsiMember>>,
    psiElementRef: PsiElementRef<PsiMember>
  ): ArrayList<PsiElementRef<PsiMember>> {
    // Builds a new list, so the caller's chain stays unchanged.
    val subResourcesPaths = ArrayList<PsiElementRef<PsiMember>>()
    subResourcesPaths.addAll(pathPointers)
    subResourcesPaths.add(psiElementRef)
    return subResourcesPaths
  }

  @JvmStatic
  fun getAllPsiMethodPaths(project: Project): List<RSJamPsiMethodPath> {
    // Project-wide cache covering both annotation namespaces over all scope, rebuilt only on UAST
    // changes.
    return CachedValuesManager.getManager(project).getCachedValue(project) {
      val scope = GlobalSearchScope.allScope(project)
      val jamService = JamService.getJamService(project)

      val paths = mutableListOf<RSJamPsiMethodPath>()

      val jamMethodElements: List<RSJamPsiMethodPath> = jamService.getJamMethodElements(
        RSJamPsiMethodPath.META,
        RSAnnotations.PATH.javax(),
        scope
      )

      paths.addAll(jamMethodElements)

      val jakartaJamMethodElements: List<RSJamPsiMethodPath> = jamService.getJamMethodElements(
        RSJamPsiMethodPath.META,
        RSAnnotations.PATH.jakarta(),
        scope
      )

      paths.addAll(jakartaJamMethodElements)

      // The cached list is a fresh copy of the collected paths.
      CachedValueProvider.Result.create(
        paths.toMutableList(),
        UastModificationTracker.getInstance(project)
      )
    }
  }

  @JvmStatic
  fun getAllPsiMethodPaths(module: Module): List<RSJamPsiMethodPath> {
    // Module cache over the module's dependencies and libraries. Unlike the project variant, it
    // queries a single annotation name.
    return CachedValuesManager.getManager(module.project).getCachedValue(module) {
      val allSearchScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
      return@getCachedValue CachedValueProvider.Result.create(
        findPsiMethodPaths(module, allSearchScope).toMutableList(),
        UastModificationTracker.getInstance(module.project)
      )
    }
  }

  @JvmStatic
  fun findPsiMethodPaths(module: Module, scope: GlobalSearchScope): List<RSJamPsiMethodPath> {
    // Only the name returned by RSAnnotations.PATH.fqn for this module is queried.
    return JamService.getJamService(module.project).getJamMethodElements(RSJamPsiMethodPath.META, RSAnnotations.PATH.fqn(module), scope)
      .toMutableList()
  }

  @JvmStatic
  fun findPsiMethodPath(psiClass: PsiClass): List<RSJamPsiMethodPath> {
    val paths = mutableListOf<RSJamPsiMethodPath>()
    // Classes without a module fall back to the project-wide cache.
    val module = ModuleUtilCore.findModuleForPsiElement(psiClass)
    val allPsiMethodPaths = if (module != null) getAllPsiMethodPaths(module) else getAllPsiMethodPaths(psiClass.project)
    for (methodPath in allPsiMethodPaths) {
      // Keeps locator methods whose resolved return class is psiClass, that is, the locators that
      // lead to this class.
      if (psiClass == RSJamModel.getMethodParamPathType(methodPath)) {
        paths.add(methodPath)
      }
    }
    return paths
  }
}
