/*
 * Stand-in for the JavaScript runtime, an engine the host app supplies and that is not rebuilt
 * here. It runs no script: it keeps the objects registered by name, the prepared listener and
 * every evaluated script in order, so a host or a test can play the JavaScript side.
 */
package standin

import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.core.js.JsEngineListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class JsRuntimeStandIn : JsEngine {
    val interfaces: MutableMap<String, Any> = ConcurrentHashMap()
    val scripts: MutableList<String> = CopyOnWriteArrayList()

    @Volatile
    var listener: JsEngineListener? = null
        private set

    override fun addJavascriptInterface(obj: Any, name: String) {
        interfaces[name] = obj
    }

    override fun removeJavascriptInterface(obj: Any) {
        interfaces.values.removeAll { it === obj }
    }

    override fun prepare(listener: JsEngineListener) {
        this.listener = listener
    }

    override suspend fun evaluate(script: String): Any? {
        scripts += script
        return null
    }
}
