/*
 * Defines a private Page singleton whose route key is the fixed string "preview".
 */
package com.elsalix.uikit.infra

import com.elsalix.uikit.infra.nav.Page

private object PreviewPage : Page {
    override val routeKey: String = "preview"
}
