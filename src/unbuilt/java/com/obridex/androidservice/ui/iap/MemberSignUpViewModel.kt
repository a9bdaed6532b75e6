/*
 * Decides whether the current member may start a membership upgrade, from the upgrade path stored
 * in that member's preferences and, for a free account upgrade, from whether an authorization
 * header can be obtained. getMemberPreferences resolves the current user afresh on every call and
 * returns null when none is stored.
 */
package com.obridex.androidservice.ui.iap

import androidx.lifecycle.ViewModel
import d6.AuthenticationService
import ek.d_2
import e6.IoCoroutineDispatcherProvider
import k7.FinalizePurchaseWorkerStarter
import k7.MemberSignUpProcessStatusRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import s6.MemberPreferences
import s6.SharedPreferenceRepository
import s6.UserPreferenceRepositoryProvider

class MemberSignUpViewModel(
    val memberSignUpProcessStatusRepository: MemberSignUpProcessStatusRepository,
    private val finalizePurchaseWorkerStarter: FinalizePurchaseWorkerStarter,
    private val ioCoroutineDispatcherProvider: IoCoroutineDispatcherProvider,
    private val sharedPreferenceRepository: SharedPreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    val authenticationService: AuthenticationService
) : ViewModel() {

    fun getMemberPreferences(): MemberPreferences? =
        if (!sharedPreferenceRepository.getCurrentUser().isBlank())
            userPreferenceRepositoryProvider.forUser(sharedPreferenceRepository.getCurrentUser())
        else null

    /**
     * Traced cases: with no user or a blank path it returns true; any other path than
     * free_account_upgrade gives false.
     */
    suspend fun canUpgradeMembership(): Boolean {
        val memberPreferences = getMemberPreferences()
        if (memberPreferences != null && !memberPreferences.getString("memberUpgradePath").isBlank()
            && memberPreferences.getString("memberUpgradePath") != "free_account_upgrade"
        ) {
            d_2.a.n("Can't upgrade with unknown upgradePath value %s", getMemberPreferences()?.getString("memberUpgradePath"))
            return false
        }
        // Reached with no user, a blank path or free_account_upgrade; only free_account_upgrade
        // goes on to the authorization check.
        if (getMemberPreferences()?.getString("memberUpgradePath") != "free_account_upgrade") {
            return true
        }
        val authorization =
            if (getMemberPreferences()?.getString("memberUpgradePath") == "free_account_upgrade")
                withContext(Dispatchers.IO) { authenticationService.getAuthorizationHeader() }
            else null
        // A free account upgrade without an authorization header from authenticationService is
        // refused.
        if (authorization == null) {
            d_2.a.n("Can't upgrade from free to paid IAP account without valid auth")
            return false
        }
        return true
    }
}
