/*
 * Holds the facts about one domain's block decision; retrieveBlockDecision fills it and serializes
 * it to JSON with Gson.
 */
package com.obridex.androidservice.filter

data class BlockDecisionInfo(
    var domainOnAllowList: Boolean = false,
    var domainOnBlockList: Boolean = false,
    var dnsFilteringUser: Boolean = false,
    var screenAccountabilityUser: Boolean = false,
    var dohResolvedIpAddressBase64: String = "",
    var requestedDomainName: String = "",
    var blockPageIpAddressBase64: String = "",
)
