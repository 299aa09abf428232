/*
 * Reports annotation references that depend on a database data source on persistent classes, and
 * builds quick fixes that set up or refresh that data source. checkClassAllRoles picks one
 * highlight level per class from whether a data source is set up, then checks the class's own
 * annotations and those of its fields and methods for DataSourceRelatedReference problems.
 * createUnitDataSourceQuickFixes returns a setup fix, which creates or imports a data source or
 * opens the unit's data-source settings, plus a refresh fix for each connectable local data source
 * of the unit. The JPA framework goes through entity mappings and persistence facets; other ORM
 * frameworks go through the ORM unit of the containing file.
 */
package com.intellij.jpa.highlighting;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.LoaderContext;
import com.intellij.jpa.JpaEventsCollector;
import com.intellij.jpa.ORMReferencesUtil;
import com.intellij.jpa.SetupDatasourceResult;
import com.intellij.jpa.actions.AssignDataSourcesAction;
import com.intellij.jpa.facet.JpaConfigurationModel;
import com.intellij.jpa.inspections.AbstractUastJpaInspection;
import com.intellij.jpa.jpb.model.orm.ep.OrmModifiableUnitsProvider;
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider;
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework;
import com.intellij.jpa.jpb.model.orm.model.OrmFramework;
import com.intellij.jpa.jpb.model.orm.model.OrmModifiableUnit;
import com.intellij.jpa.jpb.model.orm.pu.OrmUnitSettingsDialog;
import com.intellij.jpa.jpb.model.util.OrmUtil;
import com.intellij.jpa.util.JpaUtil;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.PersistenceHelper;
import com.intellij.persistence.facet.PersistenceFacet;
import com.intellij.persistence.model.PersistenceInheritanceType;
import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.persistence.roles.PersistenceClassRoleEnum;
import com.intellij.persistence.util.PersistenceUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ClassInheritorsSearch;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UAnnotated;
import org.jetbrains.uast.UClass;

public final class JpaDataSourceORMInspection extends AbstractUastJpaInspection {

  @Override
  protected void checkClassAllRoles(UClass uClass, PersistenceClassRole[] roles, ProblemsHolder holder, boolean isOnTheFly) {
    // find returns null when no role differs from ENTITY_LISTENER, so classes with no roles or
    // only entity-listener roles are not checked.
    if (ContainerUtil.find(roles, r -> r.getType() != PersistenceClassRoleEnum.ENTITY_LISTENER) == null) return;
    PersistenceClassRole entityRole = ContainerUtil.find(roles, r -> r.getType() == PersistenceClassRoleEnum.ENTITY);
    // The cast assumes an ENTITY role always holds a PersistentEntity; the inheritor search with
    // false looks only at direct subclasses, and one found inheritor is enough to skip.
    if (entityRole != null &&
        uClass.getJavaPsi().hasModifier(JvmModifier.ABSTRACT) &&
        ((PersistentEntity)entityRole.getPersistentObject()).getObjectModelHelper().getInheritanceType(null) == PersistenceInheritanceType.TABLE_PER_CLASS &&
        ClassInheritorsSearch.search(uClass.getJavaPsi(), false).findFirst() != null) {
      // skip abstract TABLE_PER_CLASS entities that have inheritors
      return;
    }
    // Computed once, so the class, its fields and its methods all report at the same level.
    ProblemHighlightType highlightType = suggestHighlightingType(uClass, roles);
    // Returning true keeps ContainerUtil.process going, so every field and method is checked, not
    // just the first.
    Processor<UAnnotated> checkAnnotated = annotated -> {
      JpaInspectionUtil.checkMemberAnnotations(annotated, holder, ORMReferencesUtil.DataSourceRelatedReference.class, highlightType);
      return true;
    };
    JpaInspectionUtil.checkMemberAnnotations(uClass, holder, ORMReferencesUtil.DataSourceRelatedReference.class, highlightType);
    ContainerUtil.process(Arrays.asList(uClass.getFields()), checkAnnotated);
    ContainerUtil.process(Arrays.asList(uClass.getMethods()), checkAnnotated);
  }

  /**
   * The result always has at least one element, because the setup fix is added before any refresh
   * fixes.
   */
  public static LocalQuickFix @NotNull [] createUnitDataSourceQuickFixes(@NotNull OrmFramework ormFramework,
                                                                         @Nullable PsiElement psiElement,
                                                                         @Nullable PersistenceMappings entityMappings) {
    SmartList<LocalQuickFix> quickFixes = new SmartList<>();
    Collection<DbDataSource> dataSources;
    if (ormFramework == JpaOrmFramework.INSTANCE) {
      // For JPA the unit's data sources come from the entity mappings; null mappings give no
      // refresh fixes.
      dataSources = entityMappings == null ? Collections.emptyList() : PersistenceUtil.getDataSources(entityMappings);
    } else {
      // Each map step turns a null into an empty Optional, so a missing file, ORM unit, default
      // data source id or resolved data source all end in an empty list; psiElement inside the
      // lambda is non-null by then.
      dataSources = Optional.ofNullable(psiElement).map(it -> it.getContainingFile())
        .map(it -> OrmUtil.INSTANCE.getOrmUnitForPsiFile(ormFramework, it))
        .map(it -> it.getDefaultDataSourceId())
        .map(it -> DbPsiFacade.getInstance(psiElement.getProject()).findDataSource(it))
        .map(it -> List.<DbDataSource>of(it))
        .orElse(List.of());
    }

    // Every data source in the project, not just the unit's; with null entityMappings this is
    // empty, which puts the setup fix into create mode even when the project has connections.
    List<DbDataSource> allConnections = (entityMappings != null) ? DbPsiFacade
      .getInstance(entityMappings.getPsiManager().getProject()).getDataSources() : Collections.emptyList();
    quickFixes.add(new SetupDataSourcesQuickFix(ormFramework, allConnections));
    for (DbDataSource dataSource : dataSources) {
      // Only data sources that resolve to a LocalDataSource that canConnectTo accepts get a
      // refresh fix; others are skipped silently.
      LocalDataSource localDataSource = DbImplUtilCore.getMaybeLocalDataSource(dataSource);
      if (localDataSource != null && DbImplUtilCore.canConnectTo(localDataSource)) {
        quickFixes.add(new RefreshDataSourceQuickFix(localDataSource));
      }
    }

    return quickFixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Its mode is fixed at construction: edit the unit's data-source mapping when the project had
   * data sources, otherwise create or import one.
   */
  private static class SetupDataSourcesQuickFix implements LocalQuickFix {
    @NotNull
    private final OrmFramework ormFramework;
    private final boolean hasDatasource;

    private SetupDataSourcesQuickFix(@NotNull OrmFramework ormFramework, Collection<DbDataSource> dataSources) {
      this.ormFramework = ormFramework;
      this.hasDatasource = !dataSources.isEmpty();
    }

    @Override
    public @NotNull String getName() {
      return hasDatasource
             ? JpaHighlightingMessages.message("fix.edit.unit.datasource.name")
             : JpaHighlightingMessages.message("fix.create.datasource.name");
    }

    @Override
    public @NotNull String getFamilyName() {
      // The family equals the mode-specific name, so create and edit fixes are never grouped
      // together.
      return getName();
    }

    @Override
    public boolean startInWriteAction() {
      // Applying shows dialogs and import flows, so it runs outside a write action.
      return false;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement psiElement = descriptor.getPsiElement();
      if (!hasDatasource) {
        JpaImportDatasourceService importService = project.getService(JpaImportDatasourceService.class);
        // The callback takes only the first added data source, makes it the default of the target
        // class's ORM unit when that unit is an OrmModifiableUnit, and returns an empty string on
        // every path.
        importService.createOrImportDatasource(psiElement, addedDs -> {
          if (addedDs.isEmpty()) return "";
          DbDataSource dataSource = addedDs.get(0);
          Optional.ofNullable(ORMReferencesUtil.getTargetClass(psiElement))
            .map(entityClass -> OrmUtil.INSTANCE.getOrmUnitForPsiClass(ormFramework, entityClass))
            .filter(unit -> unit instanceof OrmModifiableUnit)
            .ifPresent(unit -> ((OrmModifiableUnit)unit).setDefaultDataSourceId(dataSource.getUniqueId()));
          return "";
        });
        return;
      }
      if (ormFramework == JpaOrmFramework.INSTANCE) {
        // Only the first persistence facet for the element is edited; with none the fix does
        // nothing and records no event.
        PersistenceFacet facet = PersistenceHelper.getHelper().getSharedModelBrowser().queryPersistenceFacets(psiElement).findFirst();
        if (facet == null) {
          return;
        }
        // The dialog works on a modifiable copy of the facet rather than the shared model.
        facet = JpaConfigurationModel.createModifiablePersistenceFacet(facet);
        boolean assigned = AssignDataSourcesAction.showUnitDataSourceMappingDialog(facet);
        // The dialog result is recorded as ASSIGN_DATASOURCE when true and CANCEL otherwise.
        JpaEventsCollector.setupFixFinished(project, assigned ? SetupDatasourceResult.ASSIGN_DATASOURCE : SetupDatasourceResult.CANCEL);
      } else {
        Optional.ofNullable(psiElement.getContainingFile())
          .map(it -> OrmUtil.INSTANCE.getOrmUnitForPsiFile(ormFramework, it))
          .ifPresent(unit -> {
            // The id is read before the dialog opens so the callback can tell whether it changed;
            // for example null before and a new id after counts as assigned, while keeping the
            // same id counts as CANCEL.
            var oldDataSourceId = unit.getDefaultDataSourceId();
            // The cast assumes the provider for any non-JPA framework reaching this branch is
            // modifiable.
            var provider = (OrmModifiableUnitsProvider)OrmUnitsProvider.Companion.getForFramework(ormFramework);
            //noinspection unchecked
            provider.modifyUnit((OrmModifiableUnit)unit, OrmUnitSettingsDialog.FOCUSED_COMPONENT.CONNECTION, () -> {
              var assigned = !Objects.equals(unit.getDefaultDataSourceId(), oldDataSourceId);
              JpaEventsCollector.setupFixFinished(project, assigned ? SetupDatasourceResult.ASSIGN_DATASOURCE : SetupDatasourceResult.CANCEL);
              return assigned;
            });
          });
      }
    }
  }

  /**
   * Refreshes a single local data source chosen when the fixes were built.
   */
  public static class RefreshDataSourceQuickFix implements LocalQuickFix {
    private final LocalDataSource myDataSource;

    public RefreshDataSourceQuickFix(LocalDataSource dataSource) {
      myDataSource = dataSource;
    }

    @Override
    public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull ProblemDescriptor previewDescriptor) {
      // There is no code change to preview, because applying the fix only synchronizes the
      // database.
      return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public @NotNull String getName() {
      return JpaHighlightingMessages.message("fix.refresh.datasource.name", myDataSource.getName());
    }

    @Override
    public @NotNull String getFamilyName() {
      return JpaHighlightingMessages.message("fix.refresh.datasource.family.name");
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Runs a manually started sync with the general loader task chosen for this data source.
      DataSourceUtil.performManualSyncTask(LoaderContext.selectGeneralTask(project, myDataSource));
    }
  }

  /**
   * Only when JpaUtil reports a data source as set up do problems use the inspection's configured
   * level; otherwise they are shown as plain warnings.
   */
  private static ProblemHighlightType suggestHighlightingType(UClass uClass, PersistenceClassRole[] roles) {
    return JpaUtil.isDataSourceSetUp(uClass, roles)
           ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING
           : ProblemHighlightType.WARNING;
  }

}
