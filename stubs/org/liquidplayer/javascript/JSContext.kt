// Stand-in for LiquidCore's org.liquidplayer.javascript.JSContext (not served): a JavaScript
// context whose scripts Mozilla Rhino evaluates, in interpreted mode as Android needs.
package org.liquidplayer.javascript

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

/** One global scope that keeps its properties between scripts. */
class JSContext {

    private val scope: ScriptableObject = entered { it.initStandardObjects() }

    /** Sets a global variable, e.g. property("v", 2.0) makes the script "v*3" give 6. */
    fun property(name: String, value: Any?) {
        entered { ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope)) }
    }

    /** Evaluates [script] in the global scope; a script error is thrown as Rhino's exception. */
    fun evaluateScript(script: String): JSValue = entered {
        JSValue(it.evaluateString(scope, script, "script", 1, null))
    }

    private fun <R> entered(block: (Context) -> R): R {
        val cx = Context.enter()
        try {
            cx.optimizationLevel = -1
            return block(cx)
        } finally {
            Context.exit()
        }
    }
}
