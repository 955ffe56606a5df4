package com.elsalix.uikit;

public final class R {
    private R() {}
}
