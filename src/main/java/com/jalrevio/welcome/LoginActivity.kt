package com.jalrevio.welcome

// PLACEHOLDER: replaced by the login work
class LoginActivity : androidx.appcompat.app.AppCompatActivity()
