/*
 * Sealed contract for navigation destinations, each exposing a route string.
 */
package com.github.ixtelix.barcode.nav

sealed interface CodeDestination {
    val route: String
}
