/*
 * Builds the church API and the repository that the Robolectric tests share, both from the running
 * application's build settings, so every call goes to the server that domainUrl names.
 */
package com.jalrevio.old.activities.igreja

import com.jalrevio.app.AppModule
import com.jalrevio.network.models.Retrofit
import com.jalrevio.old.api.API
import org.robolectric.RuntimeEnvironment

/** The repository as the app builds it: the build's settings and the main server's API. */
fun churchApi(): API = Retrofit.getRetrofit(AppModule.provideBuildConfigInfo(RuntimeEnvironment.getApplication()).domainUrl)
    .create(API::class.java)

/**
 * Reads the build settings from the same application, so the repository and its API agree on one
 * configuration.
 */
fun churchRepository(): IgrejaRepository = RuntimeEnvironment.getApplication().let { app ->
    IgrejaRepository(app, churchApi(), AppModule.provideBuildConfigInfo(app))
}
