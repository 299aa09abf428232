package com.intellij.flyway

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory

/** Writes Flyway's versioned migrations, V<version>__<description>.sql. */
@Service(Service.Level.PROJECT)
class FlywayCreator(private val project: Project) {
  /** The migration [nameWithoutExt].sql holding [text], added to [directory]; null when the folder has a file of that name. */
  fun createMigrationFile(directory: PsiDirectory, nameWithoutExt: String, text: String = ""): PsiFile? {
    val name = "$nameWithoutExt.sql"
    // An existing name returns null and writes nothing; no file is overwritten.
    if (directory.findFile(name) != null) return null
    var created: PsiFile? = null
    // Adding to the PSI tree needs a write action; as a command it can also be undone.
    WriteCommandAction.runWriteCommandAction(project) {
      // add returns the file as placed in the directory, not the factory's in-memory one.
      created = directory.add(PsiFileFactory.getInstance(project).createFileFromText(name, text)) as PsiFile
    }
    return created
  }

  companion object {
    /**
     * Group 1 is the major version: "V2_1__x.sql" gives 2 and "V3.0.1__y.sql" gives 3. Names
     * without "V<digits>" and "__" do not match.
     */
    private val VERSIONED = Regex("V(\\d+)(?:[._]\\d+)*__.*")

    @JvmStatic
    fun getInstance(project: Project): FlywayCreator = project.getService(FlywayCreator::class.java)

    /** The name of the next versioned migration in [directory]: its highest major version plus one, and [description]. */
    @JvmStatic
    fun nextVersionedName(directory: PsiDirectory?, description: String): String {
      // Only major versions count. With V3__a.sql and V10_2__b.sql the result is
      // V11__<description>. With no folder, no matches, or a number too big for Long, that file
      // counts as absent, so the first name is V1__.
      val last = directory?.files.orEmpty().mapNotNull { VERSIONED.matchEntire(it.name)?.groupValues?.get(1)?.toLongOrNull() }.maxOrNull() ?: 0
      return "V${last + 1}__$description"
    }
  }
}
