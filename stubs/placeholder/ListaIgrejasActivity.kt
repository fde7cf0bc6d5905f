// PLACEHOLDER until the church-choice screens land; delete when merging
// (the real com.jalrevio.welcome.ListaIgrejasActivity is in src/main/java, still excluded).
package com.jalrevio.welcome

class ListaIgrejasActivity : androidx.appcompat.app.AppCompatActivity() {
    companion object {
        const val TROCA_IGREJA_INTENT = "TROCA_IGREJA_INTENT"
    }
}
