/*
 * Family management use cases. Each wraps one repository call in resourceFlow and reduces its
 * result to what the screens need: true for updates, and an OnDeleteResponsibleCase for removals.
 */
package com.jalrevio.kids.ui.feature.manage.domain.use_case

import com.jalrevio.kids.common.OnDeleteResponsibleCase
import com.jalrevio.kids.data.KidsRepository
import com.jalrevio.kids.data.model.Family
import com.jalrevio.kids.data.resourceFlow
import java.io.File
import javax.inject.Inject

class GetFamilyUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, idIgreja: Int) = resourceFlow { repository.getFamily(token, idIgreja) }
}

/** A null image changes nothing and succeeds. */
class PutFamilyImageUseCase @Inject constructor(private val repository: KidsRepository) {
    /**
     * image?.let gives null when there is no image, and the following let discards either result.
     * So Success carries true whether or not a photo was sent.
     */
    operator fun invoke(token: String, family: Family, image: File?) =
        resourceFlow { image?.let { repository.putFamilyImage(token, family, it) }.let { true } }
}

class PutFamilyNameUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, name: String, id: Int) =
        resourceFlow { repository.putFamilyName(token, name, id).let { true } }
}

/** A refusal comes as an Error whose data is the case (an open check-in or check-in request). */
class DeleteResponsibleUseCase @Inject constructor(private val repository: KidsRepository) {
    /**
     * Passing { it } as errorData puts the server's reason into the Error's data. On a 2xx reply
     * the Response is dropped and SUCCESS is emitted.
     */
    operator fun invoke(token: String, family: Family, responsible: Family.Responsavel) =
        resourceFlow({ it }) { repository.deleteResponsible(token, family, responsible).let { OnDeleteResponsibleCase.SUCCESS } }
}

class DeleteInvitedResponsibleUseCase @Inject constructor(private val repository: KidsRepository) {
    /**
     * Same mapping as DeleteResponsibleUseCase, for an invited responsible.
     */
    operator fun invoke(token: String, family: Family, responsible: Family.Responsavel) =
        resourceFlow({ it }) { repository.deleteInvitedResponsible(token, family, responsible).let { OnDeleteResponsibleCase.SUCCESS } }
}
