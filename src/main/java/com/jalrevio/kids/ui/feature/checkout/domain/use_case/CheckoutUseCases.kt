/*
 * Check-out use cases: list the checked-in kids, fetch one kid's open check-in, and close it. Each
 * is a single repository call wrapped by resourceFlow.
 */
package com.jalrevio.kids.ui.feature.checkout.domain.use_case

import com.jalrevio.kids.data.KidsRepository
import com.jalrevio.kids.data.resourceFlow
import javax.inject.Inject

/** The family's kids checked in now. */
class GetCheckoutUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, idFamily: Int) = resourceFlow { repository.getCheckoutList(token, idFamily) }
}

/**
 * Fetches the ticket whose id PostCheckoutUseCase later closes.
 */
class GetCheckinInfoUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, idFamily: Int, kidId: Int) =
        resourceFlow { repository.getCheckinInfo(token, idFamily, kidId) }
}

class PostCheckoutUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, checkinId: Int) = resourceFlow { repository.postCheckout(token, checkinId) }
}
