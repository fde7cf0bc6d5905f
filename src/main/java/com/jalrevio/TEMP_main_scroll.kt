package com.jalrevio.home.com.jalrevio.main_scroll

import androidx.appcompat.app.AppCompatActivity

class MainScrollActivity : AppCompatActivity()
