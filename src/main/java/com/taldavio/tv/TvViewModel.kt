package com.taldavio.tv

private const val PAIR_POLL_MS = 3_000L
private const val STATUS_MS = 5_000L
private const val RETRY_MS = 5_000L
/**
 * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
 */
private const val STALE_MS = 10 * 60 * 1000L
