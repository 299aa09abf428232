// Stand-in for the host's application: the descriptors' services, listeners, extensions, actions and starters,
// the EDT (Swing's event thread), pooled threads, a read-write lock for read and write actions, and exit.
package com.intellij.openapi.application.impl

import com.intellij.ide.plugins.PluginDescriptors
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.serviceContainer.ComponentManagerImpl
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.swing.SwingUtilities
import kotlin.concurrent.read
import kotlin.concurrent.write

class ApplicationImpl private constructor(
  private val headless: Boolean,
  private val unitTestMode: Boolean,
  override val classLoader: ClassLoader,
) : ComponentManagerImpl(), com.intellij.openapi.application.ex.ApplicationEx {
  val descriptors = PluginDescriptors(classLoader)
  private val extensionInstances = HashMap<String, List<Any>>()
  private val lock = ReentrantReadWriteLock()
  private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }

  /** Set when [exit] ran in unit-test mode, where the process stays. */
  @Volatile
  var exitRequested: Boolean = false
    private set

  override val serviceDeclarations: Map<String, String> get() = descriptors.applicationServices
  override val listenerDeclarations: Map<String, List<String>> get() = descriptors.applicationListeners
  override val serviceLevel: Service.Level get() = Service.Level.APP

  /** The extensions declared for [pointName], created once: a bean point's beans get their attributes, others are the named class. */
  fun getExtensions(pointName: String): List<Any> = synchronized(extensionInstances) {
    extensionInstances.getOrPut(pointName) {
      val beanClass = descriptors.extensionPoints[pointName]?.beanClass
      descriptors.extensions[pointName].orEmpty().map { declaration ->
        if (beanClass != null) {
          instantiate(beanClass, null).also { bean ->
            for ((name, value) in declaration.attributes) {
              // Attributes are matched to fields by field name in this stub, with no regard for
              // the @Attribute names that IntelliJ's XML binding honours.
              generateSequence<Class<*>>(bean.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .firstOrNull { it.name == name }?.let { it.isAccessible = true; it.set(bean, value) }
            }
          }
        }
        else {
          val attributes = declaration.attributes
          instantiate(attributes["implementation"] ?: attributes["instance"] ?: attributes["className"] ?: attributes["builderClass"]
                      ?: attributes.getValue("implementationClass"), this)
        }
      }
    }
  }

  private val projectExtensions = java.util.WeakHashMap<com.intellij.openapi.project.Project, MutableMap<String, List<Any>>>()

  /** The extensions declared for [pointName] that belong to [project], created once per project with the project at hand. */
  fun getProjectExtensions(pointName: String, project: com.intellij.openapi.project.Project): List<Any> = synchronized(projectExtensions) {
    projectExtensions.getOrPut(project) { HashMap() }.getOrPut(pointName) {
      descriptors.extensions[pointName].orEmpty().map { instantiate(it.attributes["implementation"] ?: it.attributes.getValue("implementationClass"), project) }
    }
  }

  fun appStarterClass(id: String): String? =
    descriptors.extensions["com.intellij.appStarter"]?.firstOrNull { it.attributes["id"] == id }?.attributes?.get("implementation")

  fun appStarterId(className: String): String? =
    descriptors.extensions["com.intellij.appStarter"]?.firstOrNull { it.attributes["implementation"] == className }?.attributes?.get("id")

  override fun invokeLater(runnable: Runnable) {
    // Runs on Swing's queue with no modality check, unlike IntelliJ's own invokeLater.
    SwingUtilities.invokeLater(runnable)
  }

  override fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) {
      runnable.run()
      return
    }
    try {
      SwingUtilities.invokeAndWait(runnable)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  override fun isDispatchThread(): Boolean = SwingUtilities.isEventDispatchThread()

  override fun isHeadlessEnvironment(): Boolean = headless

  override fun isUnitTestMode(): Boolean = unitTestMode

  override fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)

  override fun runReadAction(action: Runnable) = lock.read { action.run() }

  override fun <T : Any?> runReadAction(computation: Computable<T>): T = lock.read { computation.compute() }

  private val applicationListeners = java.util.concurrent.CopyOnWriteArrayList<com.intellij.openapi.application.ApplicationListener>()

  override fun addApplicationListener(listener: com.intellij.openapi.application.ApplicationListener, parent: com.intellij.openapi.Disposable) {
    applicationListeners += listener
    Disposer.register(parent) { applicationListeners -= listener }
  }

  /**
   * A ReentrantReadWriteLock cannot upgrade, so a write action started inside a read action on the
   * same thread blocks for good in this stub, whereas IntelliJ throws instead.
   */
  override fun runWriteAction(action: Runnable) = lock.write {
    applicationListeners.forEach { it.writeActionStarted(action) }
    action.run()
    applicationListeners.forEach { it.writeActionFinished(action) }
  }

  /**
   * Only a held lock counts in this stub, whereas IntelliJ also grants read access on its EDT.
   */
  override fun isReadAccessAllowed(): Boolean = lock.readHoldCount > 0 || lock.isWriteLockedByCurrentThread

  /** Releases the application; out of unit-test mode the process then ends with exit code 0. */
  override fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    // force, exitConfirmed and restart are ignored in this stub: there is no confirmation and no
    // restart, as IntelliJ would do.
    if (isDisposed) return
    exitRequested = true
    Disposer.dispose(this)
    if (!unitTestMode) {
      System.exit(0)
    }
  }

  override fun dispose() {
    super.dispose()
    pool.shutdownNow()
  }

  companion object {
    @JvmStatic
    fun getInstance(): ApplicationImpl = ApplicationManager.getApplication() as ApplicationImpl

    /** Starts the application as the launcher does: every descriptor on the class path is loaded and served. */
    @JvmStatic
    @JvmOverloads
    fun start(headless: Boolean, unitTestMode: Boolean, classLoader: ClassLoader = ApplicationImpl::class.java.classLoader): ApplicationImpl {
      val app = ApplicationImpl(headless, unitTestMode, classLoader)
      ApplicationManager.setApplication(app)
      return app
    }
  }
}
