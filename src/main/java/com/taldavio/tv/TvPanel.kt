/*
 * Names the three TV panels the screen can show.
 */
package com.taldavio.tv

enum class TvPanel { Subtitles, Audio, Settings }
