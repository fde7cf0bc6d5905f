/*
 * A Hilt module in the singleton component that builds the menu chain once per app. The shared
 * Retrofit creates MenuAPI, which backs MenuRepositoryImpl, which feeds GetMenuItemsUseCase.
 */
package com.jalrevio.home

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object MenuDI {

    @Provides
    @Singleton
    fun provideMenuApi(retrofit: Retrofit): MenuAPI = retrofit.create(MenuAPI::class.java)

    @Provides
    @Singleton
    fun provideMenuRepository(apiService: MenuAPI): MenuRepository = MenuRepositoryImpl(apiService)

    @Provides
    @Singleton
    fun provideItemsUseCase(repository: MenuRepository) = GetMenuItemsUseCase(repository)
}
