package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiModifier

object HPsiUtil {
  /** The source root of [psiClass]: its folder less one folder for each part of its package. */
  @JvmStatic
  fun getSourceRoot(psiClass: PsiClass): PsiDirectory? {
    val file = psiClass.containingFile ?: return null
    // Package a.b.c gives depth 3; the default package or a non-Java file gives 0, meaning the
    // file's own folder.
    val depth = (file as? PsiJavaFile)?.packageName?.takeIf { it.isNotEmpty() }?.split('.')?.size ?: 0
    // One parent is climbed per package part; the result is null if the folders run out first.
    return (1..depth).fold(file.containingDirectory as PsiDirectory?) { dir, _ -> dir?.parent as? PsiDirectory }
  }

  /** The innermost element of [file] at the caret of [editor]. */
  @JvmStatic
  fun getElementAtOffset(file: PsiFile, editor: Editor): PsiElement? {
    val offset = editor.caretModel.offset
    // The walk descends through the child whose range holds the caret, end excluded; the result is
    // null when only the file itself holds it.
    return generateSequence(file as PsiElement) { element ->
      element.children.firstOrNull { offset >= it.textRange.startOffset && offset < it.textRange.endOffset }
    }.last().takeIf { it != file }
  }
}

object SUastUtils {
  /** The innermost class around the caret of [editor] in [file]. */
  @JvmStatic
  fun getSelectedClass(file: PsiFile, editor: Editor): PsiClass? =
    HPsiUtil.getElementAtOffset(file, editor)?.let { generateSequence(it) { e -> e.parent }.filterIsInstance<PsiClass>().firstOrNull() }
}

/** The innermost class around [element] that is top-level or static. */
fun getContainingStaticClass(element: PsiElement): PsiClass? = generateSequence(element) { it.parent }.filterIsInstance<PsiClass>()
  .firstOrNull { it.containingClass == null || it.hasModifierProperty(PsiModifier.STATIC) }
