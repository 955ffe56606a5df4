package com.elsalix.uikit.infra.interaction

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.util.fastAll
import androidx.compose.ui.util.fastFirstOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Press feedback of a glass surface: [pressProgress] springs to 1 while a finger is down and back
 * to 0 on release, [offset] follows the finger's drag from where it went down and springs back to
 * zero. The animations run in [scope].
 *
 * [gestureModifier] feeds it from pointer input without consuming anything, so a clickable on the
 * same element still gets the tap; [modifier] draws a soft light under the finger.
 */
class InteractiveHighlight(
    private val scope: CoroutineScope,
) {
    private val pressAnimation = Animatable(0f)
    private val offsetAnimation = Animatable(Offset.Zero, Offset.VectorConverter)
    private var position by mutableStateOf(Offset.Zero)

    val pressProgress: Float get() = pressAnimation.value

    val offset: Offset get() = offsetAnimation.value

    val gestureModifier: Modifier = Modifier.pointerInput(this) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            position = down.position
            scope.launch { pressAnimation.animateTo(1f, spring(dampingRatio = 0.6f, stiffness = 500f)) }
            scope.launch { offsetAnimation.snapTo(Offset.Zero) }
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.fastFirstOrNull { it.id == down.id } ?: break
                position = change.position
                scope.launch { offsetAnimation.snapTo(change.position - down.position) }
                if (event.changes.fastAll { !it.pressed }) break
            }
            scope.launch { pressAnimation.animateTo(0f, spring(dampingRatio = 1f, stiffness = 300f)) }
            scope.launch { offsetAnimation.animateTo(Offset.Zero, spring(dampingRatio = 0.5f, stiffness = 300f)) }
        }
    }

    val modifier: Modifier = Modifier.drawWithContent {
        drawContent()
        val progress = pressAnimation.value.coerceIn(0f, 1f)
        if (progress > 0f) {
            val radius = size.minDimension * 1.2f
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(Color.White.copy(alpha = 0.12f * progress), Color.Transparent),
                    center = position,
                    radius = radius
                ),
                blendMode = BlendMode.Plus
            )
        }
    }
}
