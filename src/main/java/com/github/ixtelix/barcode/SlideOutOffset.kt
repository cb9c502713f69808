/*
 * Maps the sliding content's width to its full horizontal offset.
 */
package com.github.ixtelix.barcode

val SlideOutOffset = { width: Int -> width }
