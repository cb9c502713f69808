/*
 * Function object that returns its Int argument unchanged, for example 7 gives 7.
 */
package com.github.ixtelix.barcode

internal object IntIdentity : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
