// TEMP placeholder for MainNavigationActivity, written in parallel on another branch; deleted at merge.
// Only MainScrollActivity's reference to the class needs it here; it has no manifest entry.
package com.jalrevio.home

import androidx.appcompat.app.AppCompatActivity

class MainNavigationActivity : AppCompatActivity()
