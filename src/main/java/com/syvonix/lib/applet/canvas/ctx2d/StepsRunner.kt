/*
 * Runs queued draw steps from a copy of the list and empties the list first, so steps added while
 * they execute stay queued for a later run.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import com.syvonix.lib.applet.canvas.draw.step.DrawStep

internal object StepsRunner : (MutableList<DrawStep>) -> Unit {
    fun runSteps(steps: MutableList<DrawStep>) {
        steps.toList().apply {
            steps.clear()
        }.forEach {
            it.execute()
        }
    }

    override fun invoke(steps: MutableList<DrawStep>) {
        runSteps(steps)
    }
}
