package com.jalrevio.home

import androidx.appcompat.app.AppCompatActivity

class MainNavigationActivity : AppCompatActivity()
