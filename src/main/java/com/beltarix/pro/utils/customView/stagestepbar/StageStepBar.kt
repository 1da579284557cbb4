package com.beltarix.pro.utils.customView.stagestepbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of stages (the days of the plan) joined by a line. Stages up to the current step are
 * filled; substep fills the line toward the next stage, in steps of 1 / substepCount.
 */
class StageStepBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    data class State(val step: Int, val substep: Int)

    // The plan has seven days; a substep of 1 reaches the next day.
    private val stepCount = 7
    private val substepCount = 1

    private var state = State(0, 0)

    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33B5E5") }
    private val todoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#CFD8DC") }

    fun setCurrentState(state: State) {
        this.state = state
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        val cy = height / 2f
        val first = paddingLeft + radius
        val last = width - paddingRight - radius
        val gap = (last - first) / (stepCount - 1)
        todoPaint.strokeWidth = radius / 2
        donePaint.strokeWidth = radius / 2
        canvas.drawLine(first, cy, last, cy, todoPaint)
        val step = state.step.coerceIn(-1, stepCount - 1)
        val part = state.substep.coerceIn(0, substepCount) / substepCount.toFloat()
        if (step >= 0) {
            val end = if (step < stepCount - 1) first + gap * (step + part) else last
            canvas.drawLine(first, cy, end, cy, donePaint)
        }
        for (i in 0 until stepCount) {
            canvas.drawCircle(first + gap * i, cy, radius, if (i <= step) donePaint else todoPaint)
        }
    }
}
