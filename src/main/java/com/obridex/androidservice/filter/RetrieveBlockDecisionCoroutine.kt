/*
 * Decides whether a requested domain is blocked or allowed for the current user. It returns two
 * results through Ref.ObjectRef holders instead of a return value: the lookup result and a JSON
 * string of BlockDecisionInfo, built from that result, user preferences and the block server
 * address.
 */
package com.obridex.androidservice.filter

import android.util.Base64
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

internal suspend fun CoroutinePoweredVpnService.retrieveBlockDecision(
    blockAllowResultHolder: Ref.ObjectRef<BlockAllowResult>,
    requestedDomain: String,
    blockDecisionInfoJsonHolder: Ref.ObjectRef<String>,
) {
    // Get block decision for the domain
    val userPreferenceRepository = userPreferenceRepositoryProvider.getUserPreferenceRepository()
    // The lookup result is stored first and then read back to fill the info. GlobalAllow or
    // UserAllow sets domainOnAllowList, GlobalBlock or UserBlock sets domainOnBlockList, and any
    // other type leaves both false. A null ipAddress gives an empty string. Otherwise the bytes
    // are Base64-encoded and trimmed, since Base64.DEFAULT adds a trailing line break.
    blockAllowResultHolder.element = lookupBlockStatus(userPreferenceRepository.username, requestedDomain)

    // Build block decision info
    val blockDecisionInfo =
        BlockDecisionInfo(
            domainOnAllowList =
                blockAllowResultHolder.element.blockType == BlockAllowListRepository.BlockType.GlobalAllow ||
                    blockAllowResultHolder.element.blockType == BlockAllowListRepository.BlockType.UserAllow,
            domainOnBlockList =
                blockAllowResultHolder.element.blockType == BlockAllowListRepository.BlockType.GlobalBlock ||
                    blockAllowResultHolder.element.blockType == BlockAllowListRepository.BlockType.UserBlock,
            dnsFilteringUser = userPreferenceRepositoryProvider.getUserPreferenceRepository().isDnsFilterDohUrlValid,
            screenAccountabilityUser = userPreferenceRepositoryProvider.getUserPreferenceRepository().isScreenAccountabilityUser,
            dohResolvedIpAddressBase64 = blockAllowResultHolder.element.ipAddress?.address?.let { Base64.encodeToString(it, Base64.DEFAULT).trim() } ?: "",
            requestedDomainName = requestedDomain,
            blockPageIpAddressBase64 = preferenceRepository.blockServerIPv4AddressBase64,
        )

    // Write block decision info to JSON
    blockDecisionInfoJsonHolder.element = Gson().toJson(blockDecisionInfo)
}
