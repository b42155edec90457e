// Stand-ins for Expo's Module and ModuleDefinition: a module's definition as its DSL writes it.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext
  internal lateinit var definition: ModuleDefinition

  abstract fun definition(): ModuleDefinition

  fun sendEvent(name: String, body: Map<String, Any?>) = appContext.sendEvent(definition, name, body)
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  internal var onCreate: () -> Unit = {}
  internal var onDestroy: () -> Unit = {}
  internal val events = mutableSetOf<String>()
  internal val functions = HashMap<String, () -> Any?>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun Events(vararg names: String) {
    events += names
  }

  /**
   * Takes only bodies without arguments, run at once; Expo's AsyncFunction accepts arguments and
   * resolves a Promise.
   */
  fun AsyncFunction(name: String, body: () -> Any?) {
    functions[name] = body
  }
}
