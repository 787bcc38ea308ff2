package com.tv.casting.samsung.screenmirroring.activities

/**
 * Selections are ignored; onNameSelected has no effect.
 */
internal class ItemSelectionListener : MainActivity.ItemSelectListener {
    override fun onNameSelected(itemName: String) {}
}
