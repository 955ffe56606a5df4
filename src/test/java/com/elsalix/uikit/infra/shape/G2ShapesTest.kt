package com.elsalix.uikit.infra.shape

import android.graphics.Region
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class G2ShapesTest {

    private fun region(shape: Shape, size: Size): Region {
        val path = (shape.createOutline(size, LayoutDirection.Ltr, Density(1f)) as Outline.Generic).path
        return Region().apply { setPath(path.asAndroidPath(), Region(0, 0, size.width.toInt(), size.height.toInt())) }
    }

    @Test
    fun cornersAreRounded_andARadiusPastHalfTheSideGivesAPill() {
        val card = region(G2CardShape(16.dp), Size(100f, 100f))
        assertFalse(card.contains(1, 1))
        assertTrue(card.contains(50, 50))
        assertTrue(card.contains(50, 1))

        // 100dp on a 40px-tall field is clamped to half the height: the ends are round, the
        // middle of the long edges is still filled.
        val pill = region(G2FieldShape(100.dp), Size(200f, 40f))
        assertFalse(pill.contains(2, 2))
        assertTrue(pill.contains(100, 1))
        assertTrue(pill.contains(1, 20))
    }
}
