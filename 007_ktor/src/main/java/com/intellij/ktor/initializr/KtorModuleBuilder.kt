/*
 * Drives the Ktor project wizard: the plugin-selection and settings steps fill one shared
 * KtorModuleInfo, and after the module is created a generated project is downloaded from the
 * generator API into the chosen output location. setupModule defers all post-creation work to the
 * event thread. That work runs in order: a blocking download under progress, a lookup for a Java
 * 11 SDK that then imports the module, a VFS refresh and reformat, and optional Git
 * initialization. getCustomOptionsStep must run before setupModule because it records whether a
 * new project is being created.
 */
package com.intellij.ktor.initializr

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.ide.IdeBundle
import com.intellij.ide.projectWizard.ProjectSettingsStep
import com.intellij.ide.starters.local.StarterModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ktor.KtorStarterBundle
import com.intellij.ktor.KtorStarterIcons
import com.intellij.ktor.initializr.json.SelectedProjectConfiguration
import com.intellij.ktor.initializr.plugins.KtorPluginsStep
import com.intellij.ktor.initializr.settings.KtorProjectSettingsStep
import com.intellij.openapi.Disposable
import com.intellij.openapi.GitRepositoryInitializer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.StdModuleTypes
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.ui.configuration.ModulesProvider
import com.intellij.openapi.roots.ui.configuration.SdkLookup
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ultimate.PluginVerifier
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.lang.JavaVersion
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.swing.Icon

class KtorModuleBuilder : ModuleBuilder() {
    /**
     * Assigned once in init and shared by the settings step and the post-creation download.
     */
    private val generatorAPI: KtorGeneratorWebAPI
    /**
     * Defaults to true, is overwritten from the wizard context in getCustomOptionsStep, and is
     * read later in setupModule.
     */
    private var isCreatingNewProject: Boolean = true
    /**
     * The same instance goes to both wizard steps, so their edits land in the object setupModule
     * reads; projectSettings, configurationOption and outputLocation must be filled by then
     * because they are force-unwrapped there.
     */
    private var moduleInfo: KtorModuleInfo = KtorModuleInfo()

    override fun getBuilderId() = getModuleBuilderId()

    override fun getModuleType(): ModuleType<*>? = StdModuleTypes.JAVA

    override fun getDescription(): String = KtorStarterBundle.message("generate.ktor.project")

    override fun getWeight() = 1910

    override fun getPresentableName() = KtorStarterBundle.message("presentable.name.ktor.starter")

    override fun getNodeIcon(): Icon = KtorStarterIcons.Ktor

    /**
     * Only the plugin step is added here; the settings step is supplied by getCustomOptionsStep.
     */
    override fun createWizardSteps(wizardContext: WizardContext, modulesProvider: ModulesProvider): Array<ModuleWizardStep> =
        arrayOf(KtorPluginsStep(moduleInfo, wizardContext))

    /**
     * Accepts Java SDK types that do not depend on another SDK.
     */
    override fun isSuitableSdkType(sdkType: SdkTypeId) = sdkType is JavaSdkType && !sdkType.isDependent

    override fun getCustomOptionsStep(context: WizardContext, parentDisposable: Disposable): ModuleWizardStep {
        isCreatingNewProject = context.isCreatingNewProject
        return KtorProjectSettingsStep(moduleInfo, generatorAPI, context)
    }

    override fun doAddContentEntry(modifiableRootModel: ModifiableRootModel?): ContentEntry? {
        return super.doAddContentEntry(modifiableRootModel)
    }

    /**
     * Returning null adds nothing to the project-type step.
     */
    override fun modifyProjectTypeStep(settingsStep: SettingsStep): ModuleWizardStep? = null

    /**
     * Hides the platform's standard project settings step from the wizard.
     */
    override fun getIgnoredSteps(): MutableList<Class<out ModuleWizardStep>> {
        return mutableListOf(ProjectSettingsStep::class.java)
    }

    override fun createProject(name: String, path: String): Project? {
        val project = super.createProject(name, path)
        // Starter setup is applied only when the platform actually created a project.
        if (project != null) StarterModuleBuilder.setupProject(project)
        return project
    }

    override fun setupModule(module: Module) {
        super.setupModule(module)

        val project: Project = module.project

        // The match ignores case, so a type such as "maven" counts; a null settings object or
        // build system type counts as not Maven.
        val isMavenProject = moduleInfo.projectSettings?.buildSystemType?.contains(
            "Maven",
            ignoreCase = true
        ) ?: false
        ExternalSystemUtil.configureNewModule(module, true, isMavenProject)

        // Queued for the event thread in non-modal state and dropped if the module is disposed
        // before it runs.
        ApplicationManager.getApplication().invokeLater({
            val downloadTask = Runnable {
                try {
                    val projectConfiguration = SelectedProjectConfiguration(
                        projectSettings = moduleInfo.projectSettings!!,
                        plugins = moduleInfo.selectedPluginIds.toList(),
                        addSamples = moduleInfo.addSamples,
                        configuration = moduleInfo.configurationOption!!
                    )
                    // The indicator comes from the progress wrapper started below; the
                    // force-unwrap assumes the task always runs under it.
                    val indicator = ProgressManager.getInstance().progressIndicator
                    generatorAPI.postGenerateProject(projectConfiguration, moduleInfo.outputLocation!!, indicator!!)
                } catch (e: IOException) {
                    Logger.getInstance(KtorModuleBuilder::class.java).info(e)
                    val errorPopupTask = Runnable {
                        Messages.showErrorDialog(StringUtil.shortenTextWithEllipsis(KtorStarterBundle.message("error.with.description", e.message!!), 1024, 0), presentableName)
                    }
                    EdtExecutorService.getScheduledExecutorInstance().schedule(errorPopupTask, 3, TimeUnit.SECONDS)
                }
            }

            // Blocks until the download finishes, with cancellation allowed, so the files exist on
            // disk before the refresh and reformat below.
            ProgressManager.getInstance().runProcessWithProgressSynchronously(
                downloadTask,
                KtorStarterBundle.message("message.state.downloading.project"),
                true,
                null
            )

            if (!isCreatingNewProject) {
                DependencyModifierService.getInstance(project)
            }

            // Sets the project SDK inside a write action on the event thread, then imports the
            // module; a null sdk clears the project SDK.
            fun configureSdk(sdk: Sdk?) {
                invokeAndWaitIfNeeded {
                    runWriteAction {
                        ProjectRootManager.getInstance(project).projectSdk = sdk
                    }
                }

                StarterModuleBuilder.importModule(module)
            }

            // Only versions whose feature number is 11 are accepted, and the import happens only
            // when the lookup resolves.
            SdkLookup.newLookupBuilder()
                .withVersionFilter { isJava11(it) }
                .withSdkType(JavaSdk.getInstance())
                .onSdkResolved { sdk -> configureSdk(sdk) }
                .executeLookup()

            // Reformat the generated files
            LocalFileSystem.getInstance().refresh(/* async = */ false) // force refresh VFS (to see files downloaded with first progress)
            // Reformats every file in the module, not just changed text.
            ReformatCodeProcessor(module.project, module, /* processChangedTextOnly = */ false).run()

            if (moduleInfo.gitIntegration) {
                // Backslashes become forward slashes so Windows paths match VFS form; a missing
                // root throws IllegalStateException via error.
                val moduleContentRoot = LocalFileSystem.getInstance()
                    .refreshAndFindFileByPath(contentEntryPath!!.replace("\\", "/"))
                    ?: run {
                        error("Module root not found")
                    }

                // Runs Git initialization as a cancellable background task; the safe call skips it
                // when no initializer is available.
                ProgressManager.getInstance().run(object : Task.Backgroundable(module.project, IdeBundle.message("progress.title.creating.git.repository"), /* canBeCancelled = */ true) {
                    override fun run(indicator: ProgressIndicator) {
                        GitRepositoryInitializer.getInstance()?.initRepository(module.project, moduleContentRoot, true)
                    }
                })
            }
        }, ModalityState.nonModal(), module.disposed)
    }

    override fun setupRootModel(modifiableRootModel: ModifiableRootModel) {
        // The module JDK takes precedence over the project SDK; when both are null the model's SDK
        // is left unchanged.
        val sdk = moduleJdk ?: ProjectRootManager.getInstance(modifiableRootModel.project).projectSdk
        if (sdk != null) {
            modifiableRootModel.sdk = sdk
        }

        doAddContentEntry(modifiableRootModel)
    }

    /**
     * Example: "11.0.2" parses to feature 11 and gives true, "17" gives false, and an unparseable
     * string gives false.
     */
    private fun isJava11(version: String): Boolean {
        val javaVersion = JavaVersion.tryParse(version)
        return if (javaVersion != null) javaVersion.feature == 11 else false
    }

    init {
        // The plugin is verified before the generator API instance is fetched.
        PluginVerifier.verifyUltimatePlugin()

        generatorAPI = KtorGeneratorWebAPI.getInstance()
    }

}
