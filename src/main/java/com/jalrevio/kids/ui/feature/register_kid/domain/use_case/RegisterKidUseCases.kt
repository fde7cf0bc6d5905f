/*
 * Saves a kid for a family, creating it with POST or updating it with PUT. Only success is
 * reported, as true; the server's Kid reply is discarded.
 */
package com.jalrevio.kids.ui.feature.register_kid.domain.use_case

import com.jalrevio.kids.data.KidsRepository
import com.jalrevio.kids.data.model.Kid
import com.jalrevio.kids.data.resourceFlow
import java.io.File
import javax.inject.Inject

/** dateFormat is the pattern of data.birthDate. */
class PostRegisterKidUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(token: String, idIgreja: Int, idFamilia: Int, data: Kid, file: File?, dateFormat: String) =
        resourceFlow { repository.postKid(token, idIgreja, idFamilia, data, file, dateFormat).let { true } }
}

/**
 * kidId must be non-null, because Retrofit throws for a null path value.
 */
class PutUpdateKidUseCase @Inject constructor(private val repository: KidsRepository) {
    operator fun invoke(
        token: String, idIgreja: Int, idFamilia: Int, kidId: Int?, data: Kid, file: File?, dateFormat: String
    ) = resourceFlow { repository.putKid(token, idIgreja, idFamilia, kidId, data, file, dateFormat).let { true } }
}
