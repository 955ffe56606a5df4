/*
 * ShadowDisplaySurfaceView: a stand-in for the device's display surface, for runs and tests under
 * Robolectric only. Robolectric's own SurfaceView holder has no Surface, so a player on a
 * PlayerView has nowhere to render its frames and never reports the video's size. This holder
 * has one, on a SurfaceTexture that nothing reads, with a 1920x1080 frame. Use it with
 * @Config(shadows = [ShadowDisplaySurfaceView::class]), and StandInDecoders for the decoder.
 */
package com.taldavio.tv.stubs

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

@Implements(SurfaceView::class)
class ShadowDisplaySurfaceView : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        private val surface = Surface(SurfaceTexture(0))
        override fun getSurface(): Surface = surface
        override fun getSurfaceFrame(): Rect = Rect(0, 0, 1920, 1080)
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}
