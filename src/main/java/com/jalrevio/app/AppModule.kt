/*
 * Hilt bindings for the whole app: the build values read from resources, one Retrofit on the
 * domain URL and the API made from it, the Prefs object, and the card database.
 */
package com.jalrevio.app

import android.app.Application
import androidx.room.Room
import com.jalrevio.commons.utils.BuildConfigInfo
import com.jalrevio.network.models.Retrofit as RetrofitFactory
import com.jalrevio.old.api.API
import com.jalrevio.old.pagamento.CardDatabase
import com.jalrevio.old.utils.Prefs
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** The build's values, from the settings in res/values/settings.xml. */
    @Provides
    @Singleton
    fun provideBuildConfigInfo(application: Application): BuildConfigInfo = with(application) {
        BuildConfigInfo(
            resources.getInteger(R.integer.build_church_id),
            getString(R.string.build_app_name),
            getString(R.string.build_version_name),
            getString(R.string.build_application_id),
            getString(R.string.build_org),
            getString(R.string.server_domain_url),
            getString(R.string.server_push_url)
        )
    }

    @Provides
    @Singleton
    fun provideRetrofit(buildConfigInfo: BuildConfigInfo): Retrofit = RetrofitFactory.getRetrofit(buildConfigInfo.domainUrl)

    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): API = retrofit.create(API::class.java)

    /**
     * This binding has no scope, but Prefs is an object, so every injection gets that same
     * instance.
     */
    @Provides
    fun providePrefs(): Prefs = Prefs

    @Provides
    @Singleton
    fun provideCardDatabase(application: Application): CardDatabase =
        Room.databaseBuilder(application, CardDatabase::class.java, "ChurchApp-card-database").build()
}
