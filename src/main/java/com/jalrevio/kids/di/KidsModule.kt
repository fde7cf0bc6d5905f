/*
 * Hilt module that builds KidsApi from the shared Retrofit. It is unscoped, so each injection
 * calls create again.
 */
package com.jalrevio.kids.di

import com.jalrevio.kids.data.KidsApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object KidsModule {
    @Provides
    fun provideKidsApi(retrofit: Retrofit): KidsApi = retrofit.create(KidsApi::class.java)
}
