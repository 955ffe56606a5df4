/*
 * Draws a TV playback overlay from Compose boxes placed at fixed offsets in `du` units: a title
 * block, a progress row, a row of control buttons and a right-side option panel. The title and
 * progress parts read from `TvCommand` and `Playhead`. Buttons either call `TvViewModel` methods
 * or hand a `TvPanel` value to the `openPanel` callback. Every button is wrapped in `Focusable`,
 * which passes its current focus state to the content so each button draws its own focus look.
 * `ButtonRow` moves focus to the play button on first composition and again whenever `focusTick`
 * changes.
 */
package com.taldavio.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.elsalix.uikit.infra.shape.G2CardShape

/**
 * Converts milliseconds to whole seconds, clamped at zero, and adds an hours field only when it is
 * nonzero. For example, 3,725,000 ms gives "1:02:05", 125,000 ms gives "2:05" with the minutes
 * unpadded, and a negative input gives "0:00".
 */
fun clock(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    val h = s / 3600
    return if (h > 0) "%d:%02d:%02d".format(h, (s % 3600) / 60, s % 60)
    else "%d:%02d".format((s % 3600) / 60, s % 60)
}


/**
 * Returns null for a zero or negative length so that TitleBlock leaves the length out. Minutes are
 * floored, so 5,400,000 ms is 90 minutes and uses the hours-and-minutes string with 1 and 30.
 * 59,999 ms is 0 minutes and still uses the minutes string.
 */
@Composable
private fun lengthLabel(ms: Long): String? {
    if (ms <= 0) return null
    val minutes = ms / 60000
    return if (minutes >= 60) {
        stringResource(R.string.tv_hours_minutes, minutes / 60, minutes % 60)
    } else {
        stringResource(R.string.tv_minutes, minutes)
    }
}

/** 标题 + 副标题：橙色竖条 7×82，标题 58sp，副标题“副标题  •  总时长” 26sp。 */
@Composable
internal fun TitleBlock(media: TvCommand, head: Playhead) {
    Box(Modifier.offset(60.du, 525.du).size(7.du, 82.du).clip(CircleShape).background(TvColors.orange))
    TvText(media.title, 58, modifier = Modifier.offset(103.du, 523.du).width(1300.du), weight = FontWeight.Bold)

    val epTitle = media.subtitle
    // A live item shows the live label instead of a length, so a live item is never null here.
    val total = if (media.live) stringResource(R.string.tv_live) else lengthLabel(head.duration)
    // A blank subtitle and a null length are both dropped, so the separator appears only between
    // two present parts. When both are missing, no second line is drawn.
    val line = listOfNotNull(epTitle.ifBlank { null }, total)
    if (line.isNotEmpty()) {
        TvText(line.joinToString("  •  "), 26, color = TvColors.muted, modifier = Modifier.offset(104.du, 585.du))
    }
}

/** 进度行：起点 64（直播标记/当前时间）、轨道 188→1482、终点 -剩余 右对齐到 1617。 */
@Composable
internal fun ProgressRow(media: TvCommand, head: Playhead) {
    // A live item, or one with no known duration, shows a full bar. Otherwise the value is
    // clamped. For example, position 30,000 and duration 120,000 give 0.25.
    val fraction = if (media.live || head.duration <= 0) 1f
    else (head.position.toFloat() / head.duration).coerceIn(0f, 1f)

    TvText(
        if (media.live) stringResource(R.string.tv_live) else clock(head.position), 25,
        weight = FontWeight.Medium, modifier = Modifier.offset(64.du, 650.du),
    )

    // 轨道底槽 1294×7
    Box(Modifier.offset(188.du, 659.du).size(1294.du, 7.du).clip(CircleShape).background(TvColors.track)) {
        Box(
            Modifier.fillMaxHeight().fillMaxWidth(fraction).clip(CircleShape)
                .background(Brush.horizontalGradient(listOf(TvColors.orangeDeep, Color(0xFFFFA21A)))),
        )
    }
    // The leading dot and the remaining time appear only when there is a real duration to measure
    // against.
    if (!media.live && head.duration > 0) {
        // 前沿光点 30 白
        val dotX = 188f + 1294f * fraction - 15f
        Box(
            Modifier.offset(dotX.du, 647.du).size(30.du)
                .shadow(14.du, CircleShape, ambientColor = TvColors.orange, spotColor = TvColors.orange)
                .clip(CircleShape).background(Color.White),
        )
        // 右侧剩余 -mm:ss，右对齐
        Box(Modifier.offset(1500.du, 650.du).width(117.du), contentAlignment = Alignment.CenterEnd) {
            // If position runs past duration, the difference is negative and `clock` clamps it, so
            // the label reads "-0:00".
            TvText(
                "-" + clock(head.duration - head.position), 25,
                weight = FontWeight.Medium, textAlign = TextAlign.End,
            )
        }
    }
}

/* ────────────────────── 按钮组 ────────────────────── */

/** 可聚焦可点击的壳：聚焦时橙色光晕。 */
@Composable
private fun Focusable(
    shape: Shape,
    modifier: Modifier,
    onClick: () -> Unit,
    content: @Composable (focused: Boolean) -> Unit,
) {
    // One remembered source feeds both `clickable` and the focus collector, so the focus state
    // seen here is the one the click handler produces.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // With the indication set to null there is no default press effect. The orange shadow is the
    // only built-in focus cue, and it is added only while focused.
    Box(
        modifier = modifier
            .then(if (focused) Modifier.shadow(22.du, shape, ambientColor = TvColors.orange, spotColor = TvColors.orange) else Modifier)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content(focused) }
}

/**
 * 控制按钮行：停止 / -10 / 播放 / +10 / 字幕 / 音频 / 设置。
 * @param focusTick 每次变化时把焦点落到播放钮。
 */
@Composable
internal fun ButtonRow(vm: TvViewModel, media: TvCommand, head: Playhead, focusTick: Int, openPanel: (TvPanel) -> Unit) {
    val playFocus = remember { FocusRequester() }
    // Keyed on `focusTick`, so this runs on first composition and again for each new tick value. A
    // repeated value does not refocus.
    LaunchedEffect(focusTick) { playFocus.requestFocus() }

    // 停止（92-272）
    Focusable(CircleShape, Modifier.offset(92.du, 727.du).size(180.du, 68.du), { vm.stop() }) {
        tvBackButtonContent(it)
    }
    Divider(370)


    // On live items the skip buttons stay focusable, but RoundIcon ignores their clicks and dims
    // their icons.
    RoundIcon(Icons.Rounded.Replay10, 499, enabled = !media.live, onClick = { vm.skip(-10) })
    // 播放/暂停（112）——持有默认焦点
    Focusable(CircleShape, Modifier.offset(609.du, 706.du).size(112.du).focusRequester(playFocus), { vm.togglePause() }) { f ->
        Box(
            Modifier.fillMaxWidth().fillMaxHeight().clip(CircleShape)
                .background(Color(0xE6140C08))
                .border(if (f) 6.du else 4.du, Brush.verticalGradient(listOf(Color(0xFFFFA21A), TvColors.orangeDeep)), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Shows Pause while playing and PlayArrow otherwise, so the icon names the action that
            // `togglePause` will take.
            Icon(if (head.playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, null, modifier = Modifier.size(62.du), tint = Color.White)
        }
    }
    // Passes the same enabled and skip arguments positionally. The step is +10 here and −10 on the
    // Replay10 button.
    RoundIcon(Icons.Rounded.Forward10, 820, !media.live, { vm.skip(10) })
    Divider(934)

    // 带文字的三个：字幕、音频、设置
    LabeledButton(Icons.Outlined.Subtitles, stringResource(R.string.tv_subtitles), 1005, 156) { openPanel(TvPanel.Subtitles) }
    LabeledButton(Icons.Rounded.Translate, stringResource(R.string.tv_audio), 1205, 158) { openPanel(TvPanel.Audio) }
    LabeledButton(Icons.Outlined.Settings, stringResource(R.string.tv_settings), 1410, 170) { openPanel(TvPanel.Settings) }
}

@Composable
private fun Divider(x: Int) {
    // Draws a 2-wide, 54-high translucent vertical rule that separates the button groups at the
    // given x.
    Box(Modifier.offset(x.du, 735.du).size(2.du, 54.du).background(Color(0x44FFFFFF)))
}

@Composable
private fun RoundIcon(icon: ImageVector, centerX: Int, enabled: Boolean, onClick: () -> Unit) {
    // Subtracting 46, half the 92 size, turns the centre x into a left offset; 499 becomes 453.
    // The enabled check sits inside the click lambda, so a disabled button still takes focus.
    Focusable(CircleShape, Modifier.offset((centerX - 46).du, 714.du).size(92.du), { if (enabled) onClick() }) { f ->
        Box(
            Modifier.fillMaxWidth().fillMaxHeight().clip(CircleShape)
                .background(if (f) Color(0x55FF8A00) else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, modifier = Modifier.size(70.du), tint = if (enabled) Color.White else Color(0x66FFFFFF))
        }
    }
}

/** 带标签的图标按钮：圆角卡片图标 + 下方标签。 */
@Composable
private fun LabeledButton(icon: ImageVector, label: String, x: Int, width: Int, onClick: () -> Unit) {
    // The same x and width place both the card and the label box below it, so each label is
    // centred under its card.
    Focusable(G2CardShape(18.du), Modifier.offset(x.du, 717.du).size(width.du, 62.du), onClick) { f ->
        Box(
            Modifier.fillMaxWidth().fillMaxHeight().clip(G2CardShape(18.du))
                .background(Brush.verticalGradient(listOf(Color(0xCC4A2C1A), Color(0xCC2A1A12))))
                .border(2.du, if (f) TvColors.orange else Color(0x55FF8A00), G2CardShape(18.du)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, modifier = Modifier.size(42.du), tint = Color.White)
        }
    }
    // The label sits outside Focusable, so it takes no part in focus or clicks.
    Box(Modifier.offset(x.du, 788.du).width(width.du), contentAlignment = Alignment.Center) {
        TvText(label, 22, weight = FontWeight.Medium, textAlign = TextAlign.Center)
    }
}


/* ────────────────────── 右侧选项面板（1072–1672，全高 941） ────────────────────── */

/** 单个选项行：聚焦时高亮，选中态末尾橙点。 */
@Composable
internal fun PanelRow(label: String, selected: Boolean, focusRequester: FocusRequester? = null, onClick: () -> Unit) {
    // The focus requester is attached only when one is given, which lets a caller move focus to
    // this row.
    Focusable(G2CardShape(18.du), Modifier.fillMaxWidth().height(76.du).then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier), onClick) { f ->
        Row(
            Modifier.fillMaxWidth().fillMaxHeight().clip(G2CardShape(18.du))
                .background(if (f) Color(0x66FF8A00) else Color(0x22FFFFFF))
                .padding(horizontal = 28.du),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the label fill the leftover row width, which pushes the selection
            // dot to the end.
            TvText(label, 27, weight = if (selected) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.weight(1f))
            if (selected) Box(Modifier.size(16.du).clip(CircleShape).background(TvColors.orange))
        }
    }
}

/** 面板列容器：面板底色 + 标题 + 内容。 */
@Composable
internal fun PanelColumn(title: String, content: @Composable () -> Unit) {
    // The panel is fixed at 600 by 941 starting at x 1072. The 14 spacing applies between the
    // title and every child that the content emits, not only after the title.
    Column(
        Modifier.offset(1072.du, 0.du).size(600.du, 941.du).background(Color(0xF0120C0A))
            .padding(horizontal = 40.du, vertical = 60.du),
        verticalArrangement = Arrangement.spacedBy(14.du),
    ) {
        TvText(title, 40, weight = FontWeight.Bold, modifier = Modifier.padding(bottom = 20.du))
        content()
    }
}
