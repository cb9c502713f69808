/*
 * Navigation options that reuse the top destination rather than pushing a duplicate.
 */
package com.github.ixtelix.barcode

import androidx.navigation.NavOptionsBuilder

internal val SingleTopOptions: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
