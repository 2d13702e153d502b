/*
 * Implements DrawStepFactory by delegating creation to a function, then setting the new step's
 * name to the method string that was requested.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.draw.step.DrawStep
import com.syvonix.lib.applet.canvas.draw.step.DrawStepFactory
import org.json.JSONArray

class NamedStepFactory(private val factory: (String, JSONArray) -> DrawStep) : DrawStepFactory {
    override fun create(method: String, data: JSONArray): DrawStep {
        val step = factory(method, data)
        step.name = method
        return step
    }
}
