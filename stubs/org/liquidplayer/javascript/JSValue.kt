// Stand-in for LiquidCore's org.liquidplayer.javascript.JSValue (not served): wraps a value that
// Rhino returned.
package org.liquidplayer.javascript

import org.mozilla.javascript.Context

class JSValue(private val value: Any?) {

    /** JavaScript's Number(value): undefined gives NaN. */
    fun toNumber(): Double = Context.toNumber(value)
}
