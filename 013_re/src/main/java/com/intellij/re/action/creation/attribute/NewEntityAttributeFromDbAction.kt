/*
 * Narrows when the inherited attribute-from-database action is shown. It is hidden in the Go to
 * Action list. In the navigation secondary button, when an ORM element is present, it is shown
 * only if that element is an entity; all other cases use the base update rules.
 */
package com.intellij.re.action.creation.attribute

import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

internal class NewEntityAttributeFromDbAction : EntityAttributeFromDbAction() {
    override fun customUpdate(event: AnActionEvent, project: Project) {
        if (isActionInPlace(event, "GoToAction")) {
            event.presentation.setEnabledAndVisible(false)
            return
        }

        // Without an ORM element, the base rules decide instead.
        if (isActionInPlace(event, "ICON_NAVIGATION_SECONDARY_BUTTON")
            && event.getData(StructureKeys.ORM_ELEMENT) != null
        ) {
            event.presentation.setEnabledAndVisible(event.getData(StructureKeys.ORM_ELEMENT) is OrmEntity)
            return
        }

        super.customUpdate(event, project)
    }
}
