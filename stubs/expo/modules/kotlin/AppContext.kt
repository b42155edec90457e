// Stand-in for Expo's AppContext: Expo's native runtime and the JavaScript engine can't run here.
// It starts the modules that expo-module.config.json lists and takes the JS side's place: it calls
// a module's functions by name and hands the module's events to listeners.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import org.json.JSONObject

class AppContext(val reactContext: Context?) {
  private val modules = LinkedHashMap<String, ModuleDefinition>()
  private val listeners = HashMap<Pair<String, String>, MutableList<(Map<String, Any?>) -> Unit>>()

  fun onCreate() {
    // Expo finds modules through generated autolinking code; this stub reads the config file at
    // run time instead.
    val config = javaClass.classLoader!!.getResource("expo-module.config.json").readText()
    val names = JSONObject(config).getJSONObject("android").getJSONArray("modules")
    for (i in 0 until names.length()) {
      val module = Class.forName(names.getString(i)).getDeclaredConstructor().newInstance() as Module
      module.appContext = this
      module.definition = module.definition()
      modules[module.definition.name] = module.definition
      module.definition.onCreate()
    }
  }

  fun onDestroy() {
    modules.values.forEach { it.onDestroy() }
    modules.clear()
  }

  /** Calls an AsyncFunction and gives back what the JS Promise would resolve to. */
  fun callFunction(module: String, function: String): Any? =
      modules.getValue(module).functions.getValue(function)()

  fun addListener(module: String, event: String, listener: (Map<String, Any?>) -> Unit) {
    listeners.getOrPut(module to event) { mutableListOf() } += listener
  }

  internal fun sendEvent(module: ModuleDefinition, event: String, body: Map<String, Any?>) {
    if (event in module.events) listeners[module.name to event]?.forEach { it(body) }
  }
}
