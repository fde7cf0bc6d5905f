/*
 * Check-in use cases, each wrapping one repository call in resourceFlow. The screen collects
 * Loading, then Success or Error.
 */
package com.jalrevio.kids.ui.feature.checkin.domain.use_case

import com.jalrevio.kids.data.KidsRepository
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.data.resourceFlow
import javax.inject.Inject

class GetCheckinListUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, idFamily: Int) = resourceFlow { repository.getCheckinList(token, idFamily) }
}

/**
 * Only asks for the check-in; ValidateQRCodeUseCase later confirms it with the room's code.
 */
class PostCheckinUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, kid: Kid, idIgreja: Int, idFamily: Int) =
        resourceFlow { repository.postCheckin(token, kid, idIgreja, idFamily) }
}

class ValidateQRCodeUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, idIgreja: Int, qrCode: String) =
        resourceFlow { repository.validateQrCode(token, idIgreja, qrCode) }
}
