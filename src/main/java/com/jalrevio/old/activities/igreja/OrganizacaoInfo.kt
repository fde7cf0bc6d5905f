package com.jalrevio.old.activities.igreja

/**
 * An organisation (the group of churches of a One build).
 */
data class OrganizacaoInfo(
    val id: Int
) {
    /** The reply of the organisation-info request. */
    data class OrganizacaoInfoResponse(
        val organizacao: OrganizacaoInfo?
    )
}
