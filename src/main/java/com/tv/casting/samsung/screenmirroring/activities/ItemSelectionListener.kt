package com.tv.casting.samsung.screenmirroring.activities

/**
 * Selections are ignored; onItemSelected has no effect.
 */
internal class ItemSelectionListener : MainActivity.ItemSelectListener {
    override fun onItemSelected(itemName: String) {}
}
