package com.obridex.androidservice.filter

internal suspend fun CoroutinePoweredVpnService.setupBlockAllowList() {
    val userPreferenceRepository = userPreferenceRepositoryProvider.getUserPreferenceRepository()
    // The block/allow database is set up for the username in the current preferences.
    blockAllowListRepository.initializeDatabaseForUser(userPreferenceRepository.username)
    // Then the global and the user's lists are brought up to the server's versions, and the
    // apps that bypass the VPN are fetched for the next start.
    blockAllowListSynchronizer.syncLists(userPreferenceRepository.username)
    vpnWhitelistTask.invoke()
}
