/*
 * Maps the sliding content's width to its full horizontal offset.
 */
package com.github.ixtelix.barcode

val SlideInBackOffset = { width: Int -> width }
