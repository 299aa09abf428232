package com.intellij.re.ui

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import liquibase.structure.core.Relation

/** The columns dialog's listener of the chosen table: fills its column tree in the dialog's scope, in place of a filling still running. */
internal class ReColumnsDialogCreateCenterPanelClosure(private val dialog: ReColumnsDialog) : (Relation, DbType) -> Unit {
  private var job: Job? = null

  override fun invoke(table: Relation, dbType: DbType) {
    // Cancelling first keeps a slower filling for the table chosen before from writing its rows
    // after those of this one. Only the last chosen table fills the tree.
    job?.cancel()
    job = dialog.coroutineScope.launch { dialog.initTreeTable(table, dbType) }
  }
}

/** The order in which the columns dialog writes new attributes: the ids first, the others as they come. */
internal class ReColumnsDialogCommitInvokeSuspendLambdaLambdaInlinedSortedByClosure1x7x6x1 :
  Comparator<EntityAttributeModel> by compareBy({ !it.isId })
