/*
 * Builds the TV playback screen: a full-screen media3 PlayerView with a Compose overlay of
 * controls that hide on their own, plus handling for remote keys and Back. rememberPlayhead polls
 * the Player every 500 ms into a Playhead snapshot, which feeds the spinner, the quality badge and
 * the Controls subtree. PlayerScreen's remembered state (visible, touched, panel, fill, focusTick)
 * is shared by the key handler, the BackHandler, the auto-hide effect and the overlays. The panel
 * sheet is drawn outside AnimatedVisibility, so it outlives the controls.
 */
package com.taldavio.tv

import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.elsalix.uikit.infra.shape.G2CardShape
import kotlinx.coroutines.delay

/**
 * Idle time before the controls hide; the countdown only runs while media is playing and no panel
 * is open.
 */
private const val HIDE_MS = 5000L

/**
 * 视频层 + 自绘控件层。遥控按键：
 *
 * - 播放暂停键 = 切换；播放键只播放，暂停键只暂停；快退/快进键 = 跳 -10 / +10，并唤出控件。
 * - 控件隐藏时，其余按键只负责唤出控件。
 * - 返回键交给 BackHandler：先关弹层，再收起控件，最后停止播放。
 */
@Composable
fun PlayerScreen(vm: TvViewModel, media: TvCommand, error: Boolean) {
    // Playhead is a polled snapshot, so its playing and buffering flags can lag the player by up
    // to 500 ms.
    val head = rememberPlayhead(vm.player)
    var visible by remember { mutableStateOf(true) }
    // Only used as an effect key: each new timestamp restarts the auto-hide countdown.
    var touched by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var panel by remember { mutableStateOf<TvPanel?>(null) }
    var fill by remember { mutableStateOf(false) } // 填充画面（铺满）vs 原比例（完整显示）
    var focusTick by remember { mutableIntStateOf(0) } // 每次隐藏→显示加一

    /** 根层焦点 —— 控件隐藏时把焦点收回到这里。 */
    val rootFocus = remember { FocusRequester() }

    // Any key change cancels a pending delay and starts over. Example: playing, no panel, key at
    // t=0 → hide at 5000 ms; another key at 3000 ms → hide at 8000 ms. When paused or a panel is
    // open, the body does nothing and the controls stay.
    LaunchedEffect(touched, visible, panel, head.playing) {
        if (visible && panel == null && head.playing) {
            delay(HIDE_MS)
            visible = false
        }
    }
    // Puts focus back on the root box so its key handler still gets keys after the Controls
    // subtree leaves.
    LaunchedEffect(visible) { if (!visible) rootFocus.requestFocus() }

    // Order matters: panel first, then controls, then stop, so each Back press undoes one layer.
    BackHandler(enabled = true) {
        when {
            panel != null -> panel = null       // 面板/对话框开着：先关弹层，别把整个播放器拖出去
            visible -> visible = false          // 控件显着：返回 = 收起控件
            else -> vm.stop()                   // 全隐藏状态下：退出播放
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .focusable()
            .onPreviewKeyEvent { event ->
                val code = event.nativeKeyEvent.keyCode
                // Only key-down is handled; key-up is passed on unconsumed and does not touch the
                // timer.
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Every key-down, Back and passed-through keys included, pushes the hide deadline
                // back.
                touched = System.currentTimeMillis()
                when (code) {
                    // The toggle is read from vm.player.isPlaying live, not from head. PLAY while
                    // paused: true != false → toggle → plays. PLAY while playing: true != true is
                    // false → no-op. PAUSE while playing: false != true → toggle.
                    AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                    AndroidKeyEvent.KEYCODE_MEDIA_PLAY, AndroidKeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        // The play key only plays and the pause key only pauses.
                        if (code == AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                            (code == AndroidKeyEvent.KEYCODE_MEDIA_PLAY) != vm.player.isPlaying) vm.togglePause()
                        // Returning true consumes the key so a focused control does not also act
                        // on it.
                        visible = true; true
                    }
                    // Rewind and fast-forward show the controls but do not bump focusTick.
                    AndroidKeyEvent.KEYCODE_MEDIA_REWIND -> { vm.skip(-10); visible = true; true }
                    AndroidKeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { vm.skip(10); visible = true; true }
                    AndroidKeyEvent.KEYCODE_BACK -> false   // 不消费，交给 BackHandler 统一处理
                    else -> {
                        // When hidden, the first other key only reveals the controls and is
                        // consumed, so it triggers no action. When visible, false lets it reach
                        // the focused control.
                        if (!visible) {
                            visible = true
                            focusTick++
                            true
                        } else false
                    }
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // factory runs once; update runs again when fill or the player changes, switching between
        // RESIZE_MODE_ZOOM (crop to fill) and RESIZE_MODE_FIT (whole frame).
        AndroidView(
            factory = { ctx -> PlayerView(ctx).apply { useController = false; setShutterBackgroundColor(android.graphics.Color.BLACK) } },
            modifier = Modifier.fillMaxSize(),
            update = { it.player = vm.player; it.resizeMode = if (fill) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT },
        )
        // The spinner is not shown while the error card is up.
        if (head.buffering && !error) Spinner(Modifier.align(Alignment.Center).size(110.du))
        if (error) ErrorCard(Modifier.align(Alignment.Center))
        // 控件层
        androidx.compose.animation.AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // Opening a panel also refreshes touched; while the panel is set, the auto-hide effect
            // stays idle.
            Controls(vm, media, head, focusTick) { panel = it; touched = System.currentTimeMillis() }
        }
        // 弹层独立于 Controls 显隐 —— 操作菜单开着、显隐态隐去时 `Controls` 会被整棵移出树。
        panel?.let { PanelSheet(vm, it, fill, { fill = it }) { panel = null } }
    }
}

/** 位置每 500ms 从播放器取一次 —— 它不反应式，直接读 currentPosition 即可。 */
@Composable
private fun rememberPlayhead(player: Player): Playhead {
    // Zero snapshot until the first poll fills it in.
    var head by remember { mutableStateOf(Playhead(0, 0, false, false, 0)) }
    // Keyed on the player, so a new instance restarts the loop; the loop is cancelled when this
    // leaves composition.
    LaunchedEffect(player) {
        while (true) {
            // duration is clamped because media3 returns a negative unset value while it is
            // unknown. A video height of 0 gives no quality badge.
            head = Playhead(
                player.currentPosition,
                player.duration.coerceAtLeast(0),
                player.isPlaying,
                player.playbackState == Player.STATE_BUFFERING,
                player.videoSize.height,
            )
            delay(500)
        }
    }
    return head
}

@Composable
private fun ErrorCard(modifier: Modifier) {
    // Fixed 900×220 du card; the caller centres it.
    Column(
        modifier
            .clip(G2CardShape(36.du))
            .background(Color(0xE61A1210))
            .border(2.du, TvColors.orange.copy(alpha = .6f), G2CardShape(36.du))
            .size(width = 900.du, height = 220.du),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TvText(stringResource(R.string.tv_error_title), size = 46, weight = FontWeight.Bold)
        Spacer(Modifier.height(22.du))
        TvText(stringResource(R.string.tv_error_text), size = 28, color = TvColors.muted)
    }
}

@Composable
private fun Controls(vm: TvViewModel, media: TvCommand, head: Playhead, focusTick: Int, openPanel: (TvPanel) -> Unit) {
    // Children draw in declaration order, so later layers (text, buttons, wave) sit on the
    // gradients; offsets are in du design units.
    Box(Modifier.fillMaxSize()) {
        // 顶部渐变
        Box(
            Modifier.fillMaxWidth().height(240.du)
                .background(Brush.verticalGradient(listOf(Color(0xB3000000), Color.Transparent))),
        )
        // 底部渐变
        Box(
            Modifier.offset(y = 430.du).fillMaxWidth().height(511.du)
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent, 0.35f to Color(0x99000000), 1f to Color(0xF2050302),
                    ),
                ),
        )
        // 左上 logo
        Image(
            painterResource(R.drawable.tv_logo), contentDescription = null,
            modifier = Modifier.offset(x = 44.du, y = 16.du).size(width = 300.du, height = 92.du),
        )
        // 右上画质徽章
        qualityLabel(head.height)?.let {
            // Shown only when qualityLabel returns a label.
            Box(
                Modifier.offset(x = 1560.du, y = 42.du).size(68.du, 44.du)
                    .border(3.du, Color.White, G2CardShape(10.du)),
                contentAlignment = Alignment.Center,
            ) {
                TvText(it, size = 26, weight = FontWeight.ExtraBold, style = TextStyle(fontStyle = FontStyle.Italic))
            }
        }
        // 底部控件
        TitleBlock(media, head)
        ProgressRow(media, head)
        ButtonRow(vm, media, head, focusTick, openPanel)
        // 底部波形条
        Image(
            painterResource(R.drawable.tv_wave), contentDescription = null,
            modifier = Modifier.offset(y = 830.du).size(width = TV_DESIGN_WIDTH.du, height = 111.du),
        )
    }
}

/**
 * Classifies by pixel height only: 2160 → "4K", 1080 → "FHD", 720 → "HD", 480 → null (no badge).
 */
private fun qualityLabel(height: Int): String? = when {
    height >= 2000 -> "4K"
    height >= 1000 -> "FHD"
    height >= 700 -> "HD"
    else -> null
}
