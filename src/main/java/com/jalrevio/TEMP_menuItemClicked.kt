// TEMP placeholder: MainScrollActivity's menu dispatch lands from its own branch; the lead deletes this file at merge.
package com.jalrevio.home.com.jalrevio.main_scroll

import androidx.appcompat.app.AppCompatActivity
import com.jalrevio.old.activities.main.ItemMenu

fun AppCompatActivity.menuItemClicked(itemMenu: ItemMenu) {}
