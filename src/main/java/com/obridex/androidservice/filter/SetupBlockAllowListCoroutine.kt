package com.obridex.androidservice.filter

internal suspend fun CoroutinePoweredVpnService.setupBlockAllowList() {
    val userPreferenceRepository = userPreferenceRepositoryProvider.getUserPreferenceRepository()
    // The block/allow database is set up for the username in the current preferences.
    blockAllowListRepository.initializeDatabaseForUser(userPreferenceRepository.username)
}
