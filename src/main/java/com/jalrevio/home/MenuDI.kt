package com.jalrevio.home

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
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
