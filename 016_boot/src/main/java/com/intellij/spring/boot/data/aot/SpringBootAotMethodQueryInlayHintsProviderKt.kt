/*
 * Defines the settings key for the method query hints and builds the class-name-to-JSON map that
 * the hints collector reads. For each Spring Data repository class in the file, it looks for a
 * file named after the class's short name plus ".json", searching the class's package within the
 * module.
 */
package com.intellij.spring.boot.data.aot

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PackageScope
import com.intellij.spring.data.commons.util.SpringDataUtil
import org.jetbrains.uast.UFile

@NlsSafe internal val INLAY_HINT_KEY: SettingsKey<NoSettings> = SettingsKey("spring.boot.data.aot.method.query")

internal fun getAotJsons(uFile: UFile, module: Module): Map<String, PsiFile> {
  val result = HashMap<String, PsiFile>()
  // The scope is built once, from the first repository class whose package resolves, and every
  // later class reuses it. A class whose package fails to resolve is skipped, and scope stays null
  // so the next class tries again.
  var scope: GlobalSearchScope? = null
  for (uClass in uFile.classes) {
    val psiClass = uClass.javaPsi
    if (SpringDataUtil.isRepository(psiClass)) {
      if (scope == null) {
        val className = psiClass.qualifiedName ?: continue
        val packageName = StringUtil.getPackageName(className) ?: continue
        val dir = JavaPsiFacade.getInstance(module.project).findPackage(packageName) ?: continue
        // False excludes subpackages, so only files directly in the package are found.
        val fileScope = PackageScope.packageScope(dir, false)
        scope = module.moduleScope.intersectWith(fileScope)
      }
      val shortClassName = psiClass.name ?: continue
      val json = shortClassName + ".json"
      // For example, UserRepository looks for UserRepository.json. Only the first match is kept.
      for (virtualFile in FilenameIndex.getVirtualFilesByName(json, scope)) {
        val psiFile = PsiManager.getInstance(module.project).findFile(virtualFile) ?: continue
        result[shortClassName] = psiFile
        break
      }
    }
  }
  return result
}
