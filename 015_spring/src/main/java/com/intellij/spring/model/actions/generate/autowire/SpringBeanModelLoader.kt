/*
 * Collects the Spring beans visible from the class being edited and turns them into tree items for
 * an autowiring chooser. `load` feeds every bean of that class's Spring model through one
 * Processor. The Processor drops duplicates and beans whose group is switched off. It also drops
 * out-of-scope beans and beans already injected under the same name and a compatible type, then
 * indexes the rest by class. When base classes are shown, `groupBeans` uses that index to turn a
 * class shared by several beans into a non-leaf node. Under that node it places a default entry,
 * each bean and a collection entry.
 */
package com.intellij.spring.model.actions.generate.autowire

import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.spring.SpringBundle
import com.intellij.spring.SpringClassAccessInfoProvider
import com.intellij.spring.model.BeanService
import com.intellij.spring.model.SpringBeanPointer
import com.intellij.spring.model.actions.generate.SPRING_CONSTRUCTOR_HANDLER
import com.intellij.spring.model.jam.stereotype.SuperClassSpringComponentStub
import com.intellij.spring.model.utils.SpringCommonUtils
import com.intellij.spring.model.utils.SpringModelUtils
import com.intellij.util.Processor
import com.intellij.util.text.UniqueNameGenerator
import org.jetbrains.annotations.Nls
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

class SpringBeanModelLoader(
  private val model: BeanTreeModel,
  private val loaderSettings: BeanStructureLoaderSettings,
) : BeanModelLoader<SpringBeanPointerTreeWrapper> {

  /**
   * Any character other than a letter, digit or underscore, so `getLastWord` can split names such
   * as "a.b-c" into words.
   */
  private val NON_ALPHA_NUMERICAL_CHARS_REGEX = "[^A-Za-z0-9_]".toRegex()

  override fun getLoadSettings(): LoaderSettings = loaderSettings

  override fun load(): Collection<SpringBeanPointerTreeWrapper> {
    // Without the UAST class, or a resolve scope from it or from the caret element, there is
    // nothing to offer and the result is empty.
    val containingUClass = model.containingUClassPointer.element as? UClass ?: return emptyList()
    val resolveScope = containingUClass.sourcePsi?.resolveScope
                       ?: model.elementAtCaretPointer?.element?.resolveScope
                       ?: return emptyList()

    val groupMatcher = loaderSettings.groupMatcher
    val alreadyAutowiredBeans = getAlreadyAutowiredBeans(containingUClass, model.elementAtCaretPointer)
    // Keyed by bean name and first effective type, so the same bean reached twice, for example
    // directly and again through a base-class stub, is handled once.
    val alreadyProcessedBeans = mutableSetOf<Pair<String?, PsiType?>>()
    val psiClass = containingUClass.javaPsi
    val module = (ModuleUtil.findModuleForPsiElement(psiClass) ?: return emptyList())
    // From here on `model` means this lazy Spring model and shadows the BeanTreeModel property.
    val model = lazy { SpringModelUtils.getInstance().getPsiClassSpringModel(psiClass) }
    val beans = mutableSetOf<SpringBeanPointerTreeWrapper>()
    val beanClassesMap = mutableMapOf<PsiClass, MutableSet<SpringBeanPointerTreeWrapper>>()
    // When no provider applies to the module, every bean is treated as accessible.
    val accessInfoProvider = SpringClassAccessInfoProvider.EP_NAME.extensionList.firstOrNull { it.isApplicable(module) }

    val processor = Processor<SpringBeanPointer<*>> { candidate ->
      val beanClass = candidate.beanClass ?: return@Processor true
      // `add` returns false for a pair already seen, which skips the whole body for duplicates.
      if (alreadyProcessedBeans.add(candidate.name to candidate.effectiveBeanTypes.firstOrNull())) {
        val group = groupMatcher.findGroup(candidate)
        if (!isGroupLoaderSettingsApplied(group)) return@Processor true
        val springBean = candidate.springBean
        val defaultBeanName = SuperClassSpringComponentStub(beanClass, springBean).beanName
        val beanName = candidate.name ?: defaultBeanName ?: ""
        // The tail text shows only when this name differs from the default bean name, e.g. when it
        // had to be changed to avoid a field that already exists.
        val injectionName = getInjectedName(beanName, psiClass)
        val beanAccessible = accessInfoProvider?.getAccessInfo(psiClass, beanClass)?.accessible ?: true
        val itemWrapper = SpringBeanPointerTreeWrapper(SpringBeanPointerWrapper(candidate, injectionName), applyGroupSettings(group),
                                                       tailText = injectionName.takeIf { it != defaultBeanName },
                                                       beanAccessible = beanAccessible)
        if (resolveScope.contains(candidate.containingFile.virtualFile)
            && !isAlreadyAutowired(getInjectedName(candidate.name ?: defaultBeanName ?: "", null),
                                   candidate.effectiveBeanTypes,
                                   alreadyAutowiredBeans)) {
          beans.add(itemWrapper)
        }
        // Stubs are not indexed by class, so only real beans become children in `groupBeans`.
        if (candidate.springBean !is SuperClassSpringComponentStub) {
          if (loaderSettings.showBaseClasses) {
            // For a bean class FooImpl implementing Foo, the wrapper is indexed under both keys
            // when they are in scope, so Foo later collects every bean that implements it.
            val possibleBeanClasses = SpringCommonUtils.getAllSupersExceptBaseClasses(beanClass) + beanClass

            for (beanClass in possibleBeanClasses) {
              if (resolveScope.contains(beanClass.containingFile.virtualFile)) {
                beanClassesMap.getOrPut(beanClass) { mutableSetOf() }.add(itemWrapper)
              }
            }


          }
          else {
            if (resolveScope.contains(beanClass.containingFile.virtualFile)) {
              beanClassesMap.getOrPut(beanClass) { mutableSetOf() }.add(itemWrapper)
            }
          }
        }
      }
      // Always true, so processing never stops early and `load` can rely on every candidate being
      // visited.
      true
    }

    model.value.processAllBeans({
                                  if (containingUClass.checkAutowireCandidate(it)) {
                                    if (processor.process(it)) {
                                      if (loaderSettings.showBaseClasses) {
                                        // Base-class stubs pass through the same Processor, so its
                                        // key set keeps one entry per base-class stub.
                                        it.getBaseClassesAndInterfaces().filter { it.checkSuperClassStub() }.forEach { processor.process(it) }
                                      }
                                    }
                                  }

                                true
                                },
                                loaderSettings.searchInLibraries)

    // Grouping needs the class index, which only holds supertypes when base classes are shown;
    // otherwise the flat set is returned.
    return if (loaderSettings.showBaseClasses) groupBeans(beans, beanClassesMap, alreadyAutowiredBeans, psiClass) else beans
  }

  private fun getAlreadyAutowiredBeans(containingUClass: UClass,
                                       elementAtCaretPointer: SmartPsiElementPointer<PsiElement>?): MutableMap<String, PsiType> {
    val alreadyAutowiredBeans = mutableMapOf<String, PsiType>()
    val fieldsMapping = containingUClass.javaPsi.fields.associate { it.name to it.type }
    alreadyAutowiredBeans.putAll(fieldsMapping)

    val uMethod = elementAtCaretPointer?.element?.getUastParentOfType<UMethod>()
    val primaryConstructor = SPRING_CONSTRUCTOR_HANDLER.findConstructor(containingUClass)
    val constructorMappings = primaryConstructor?.javaPsi?.parameterList?.parameters?.associate { it.name to it.type }
    if (constructorMappings != null) {
      alreadyAutowiredBeans.putAll(constructorMappings)
    }

    if (uMethod?.javaPsi?.hasAnnotation("org.springframework.beans.factory.annotation.Autowired") == true) {
      val setterMappings = uMethod.javaPsi.parameterList.parameters.associate { it.name to it.type }
      alreadyAutowiredBeans.putAll(setterMappings)
    }
    return alreadyAutowiredBeans
  }

  @Nls
  private fun getInjectedName(parameterName: String, psiClass: PsiClass?): String {
    // With no class, only the last word is decapitalized, so the result can be compared with
    // existing member names.
    if (psiClass == null) return getLastWord(parameterName).decapitalize()

    val normalizedName = getLastWord(parameterName)
    // `allFields` includes inherited fields, so the generated name also avoids clashing with
    // those.
    val usedLocalNames = psiClass.allFields.map { it.name }
    return UniqueNameGenerator.generateUniqueName(
      JavaCodeStyleManager.getInstance(psiClass.project).suggestUniqueVariableName(normalizedName, psiClass, false),
      usedLocalNames)
  }

  @Nls
  private fun getLastWord(s: String): String {
    val sequence = s.replace(NON_ALPHA_NUMERICAL_CHARS_REGEX, " ")
    val last = sequence.split(" ").last()
    return if (last.isNotEmpty()) last[0].lowercaseChar() + last.substring(1) else last
  }

  /**
   * A bean whose class is shared by more than one indexed bean becomes a group node. The group
   * node holds a default entry, each bean from the index and a collection entry. Every other bean
   * is passed through unchanged.
   */
  private fun groupBeans(
    beans: Set<SpringBeanPointerTreeWrapper>,
    beanClassesMap: Map<PsiClass, Set<SpringBeanPointerTreeWrapper>>,
    alreadyAutowiredBeans: Map<String, PsiType>,
    context: PsiElement,
  ): Set<SpringBeanPointerTreeWrapper> {
    val beanService = BeanService.getInstance()
    val resultBeans = mutableSetOf<SpringBeanPointerTreeWrapper>()
    val alreadyProcessedBeanClasses = mutableSetOf<PsiClass?>()

    for (bean in beans) {
      val childrenBeans = beanClassesMap[bean.beanWrapper.bean.beanClass]
      if (childrenBeans != null && childrenBeans.size > 1) {
        // Each class is grouped once; a second bean with the same class adds nothing here, since
        // its bean is already among the children.
        if (alreadyProcessedBeanClasses.add(bean.beanWrapper.bean.beanClass)) {
          val beanClassCandidate = SuperClassSpringComponentStub(bean.beanWrapper.bean.beanClass!!, bean.beanWrapper.bean.springBean)
          val candidatePointer = beanService.createSpringBeanPointer(beanClassCandidate)

          // The node keeps the bean's parent group and carries the class icon; `isLeaf = false`
          // lets it hold children.
          val baseClassWrapper = SpringBeanPointerWrapper(candidatePointer, icon = bean.beanWrapper.bean.beanClass!!.getIcon(0))
          val baseBeanWrapper = SpringBeanPointerTreeWrapper(baseClassWrapper, bean.parent, isLeaf = false)
          resultBeans.add(baseBeanWrapper)

          val primaryBeanWrapper = SpringBeanPointerWrapper(candidatePointer)
          // The label reads "primary" when any child is marked primary and "default" otherwise;
          // the priority has the opposite sign to the collection entry's.
          val primaryBean = SpringBeanPointerTreeWrapper(primaryBeanWrapper, baseBeanWrapper,
                                                         if (hasPrimaryBean(childrenBeans)) SpringBundle.message(
                                                           "spring.injection.variants.primary")
                                                         else SpringBundle.message("spring.injection.variants.default"),
                                                         sortingPriority = -100,
                                                         badges = listOfNotNull(primaryBeanWrapper.injectedBeanType?.presentableText))

          // The same name-and-type test as in `load` hides this entry when it is already injected.
          if (!isAlreadyAutowired(primaryBean.beanWrapper.bean.name ?: primaryBean.beanWrapper.name,
                                  listOf(primaryBean.beanWrapper.injectedBeanType),
                                  alreadyAutowiredBeans)) {
            resultBeans.add(primaryBean)
          }

          // With no effective type, neither child entries nor a collection entry can be built, so
          // only the node and the default entry remain.
          val beanType = candidatePointer.effectiveBeanTypes.firstOrNull()
          if (beanType != null) {
            val collectionWrapper = SpringBeanPointerWrapper(
              candidatePointer,
              StringUtil.pluralize(candidatePointer.name!!, childrenBeans.size),
              injectedBeanType = context.createCollectionType(beanType),
              isCollection = true
            )
            // Each child is rewrapped under the group node with the type that the default bean's
            // pointer reports for it, labelled by its location or its tree name.
            val injectedBeans = childrenBeans.map {
              SpringBeanPointerTreeWrapper(
                SpringBeanPointerWrapper(it.beanWrapper.bean, it.beanWrapper.name, injectedBeanType = primaryBeanWrapper.bean.effectiveBeanType(
                  it.beanWrapper.bean), location = it.beanWrapper.location),
                baseBeanWrapper,
                it.beanWrapper.location ?: it.beanWrapper.beanWrapperTreeName()
              )
            }
            resultBeans.addAll(injectedBeans.filter {
              !isAlreadyAutowired(
                it.beanWrapper.bean.name ?: it.beanWrapper.name, listOf(
                it.beanWrapper.injectedBeanType),
                alreadyAutowiredBeans)
            }
            )
            if (!isAlreadyAutowired(collectionWrapper.name, listOf(collectionWrapper.injectedBeanType), alreadyAutowiredBeans)) {
              resultBeans.add(
                SpringBeanPointerTreeWrapper(collectionWrapper, baseBeanWrapper, collectionWrapper.location!!, sortingPriority = 100,
                                             badges = listOfNotNull(collectionWrapper.injectedBeanType?.presentableText))
              )
            }
          }
        }
      }
      else {
        // Beans whose class has at most one indexed bean stay where they were.
        resultBeans.add(bean)
      }
    }
    return resultBeans
  }

  private fun hasPrimaryBean(childrenBeans: Set<SpringBeanPointerTreeWrapper>): Boolean =
    childrenBeans.any { it.beanWrapper.bean.springBean.isPrimary }

  private fun applyGroupSettings(group: SpringBeanGroup?): SpringBeanGroup? =
    if (loaderSettings.groupBeans) group else null

  private fun isGroupLoaderSettingsApplied(group: SpringBeanGroup?): Boolean =
    when (group) {
      // Only these three groups can be hidden by settings; any other group, or none, is always
      // shown.
      PROJECT_GROUP -> loaderSettings.showProjectBeans
      SERVICE_GROUP -> loaderSettings.showServices
      REPOSITORY_GROUP -> loaderSettings.showRepositories
      else -> true
    }

  private fun isAlreadyAutowired(beanName: String, beanTypes: Collection<PsiType?>?,
                                 alreadyAutowiredBeans: Map<String, PsiType>): Boolean {
    // When exclusion is off, no bean counts as already autowired.
    if (!loaderSettings.excludeAlreadyAutowiredBeans) return false
    val autowiredPsiType = alreadyAutowiredBeans[beanName] ?: return false
    // A match needs the same name and an existing type that accepts one of the bean's types. For
    // example, a field `repo: CrudRepository` matches bean "repo" of a subtype, while a bean with
    // another name is kept.
    return beanTypes?.filterNotNull()?.any { autowiredPsiType.isConvertibleFrom(it) }
           ?: false
  }
}
