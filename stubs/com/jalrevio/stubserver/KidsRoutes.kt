// Stand-in for the church platform's server, which can't be had here.
// The kids' calls: the member's family in a church (made on first use from the member record) with
// its name, photo, kids and responsibles; registering and editing kids (multipart, with a photo);
// removing a responsible or an invited one (guest), refused while they have an open check-in or
// check-in request; check-in requests, confirmed by the code of a room's QR code; the open
// check-ins' tickets and their check-out. Collections: kidsFamilias (igrejaId), kidsResponsaveis
// (familiaId, userId = account), kidsCriancas (familiaId, birthDate yyyy-MM-dd), kidsSalas
// (igrejaId, minAge..maxAge), kidsCheckins (status requested, open or closed), kidsQrcodes
// (igrejaId, active), kidsFotos (the photos, base64, served by GET /api/kids/fotos/{name}).
package com.jalrevio.stubserver

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Base64

private const val FAMILIES = "kidsFamilias"
private const val RESPONSIBLES = "kidsResponsaveis"
private const val KIDS = "kidsCriancas"
private const val ROOMS = "kidsSalas"
private const val CHECKINS = "kidsCheckins"
private const val QR_CODES = "kidsQrcodes"
private const val PHOTOS = "kidsFotos"

private val store get() = ChurchServer.store

fun Routes.kidsRoutes() {
    get("/api/igrejas/{idIgreja}/kids/familia") { req ->
        val account = req.requireAccount().id
        val igreja = req.intParam("idIgreja")
        val family = store.where(RESPONSIBLES) { it.int("userId") == account }
            .mapNotNull { r -> store.find(FAMILIES, r.int("familiaId") ?: 0) }
            .firstOrNull { it.int("igrejaId") == igreja } ?: newFamily(account, igreja)
        familyJson(req, family)
    }
    put("/api/kids/familias/{id}") { req ->
        val family = req.family()
        familyJson(req, store.update(FAMILIES, family.id, "name" to req.requireField("name").trim())!!)
    }
    post("/api/kids/familias/{id}/foto") { req ->
        val family = req.family()
        val photo = savePhoto(req.parts()["image"] ?: badRequest("Envie a foto"))
        familyJson(req, store.update(FAMILIES, family.id, "photo" to photo)!!)
    }
    delete("/api/kids/familias/{id}/responsaveis/{idResponsavel}") { req -> removeResponsible(req, guest = false) }
    delete("/api/kids/familias/{id}/convidados/{idResponsavel}") { req -> removeResponsible(req, guest = true) }

    post("/api/igrejas/{idIgreja}/kids/familias/{id}/criancas") { req ->
        val family = req.family()
        val parts = req.parts()
        val kid = kidFields(parts).apply { addProperty("familiaId", family.id) }
        parts["image"]?.let { kid.addProperty("photo", savePhoto(it)) }
        created(kidJson(req, store.insert(KIDS, kid)))
    }
    put("/api/igrejas/{idIgreja}/kids/familias/{id}/criancas/{idCrianca}") { req ->
        val kid = kidOf(req.family(), req.intParam("idCrianca"))
        val parts = req.parts()
        val fields = kidFields(parts)
        parts["image"]?.let { fields.addProperty("photo", savePhoto(it)) }
        kidJson(req, store.update(KIDS, kid.id, fields)!!)
    }

    // The kids with no check-in or request open can be checked in; those checked in can leave.
    get("/api/kids/familias/{id}/checkin") { req ->
        val family = req.family()
        val busy = checkins(family) { it != "closed" }.map { it.int("criancaId") }
        data(kidsOf(family).filter { it.id !in busy }.map { kidJson(req, it) })
    }
    get("/api/kids/familias/{id}/checkout") { req ->
        val family = req.family()
        val open = checkins(family) { it == "open" }.map { it.int("criancaId") }
        data(kidsOf(family).filter { it.id in open }.map { kidJson(req, it) })
    }

    // A request waits for the room's QR code; the kid's room is the one for its age.
    post("/api/igrejas/{idIgreja}/kids/familias/{id}/checkins") { req ->
        val family = req.family()
        val kid = kidOf(family, req.field("kidId")?.toIntOrNull() ?: badRequest("Field 'kidId' is required"))
        if (checkins(family) { it != "closed" }.any { it.int("criancaId") == kid.id }) {
            httpError(409, "Esta criança já tem um check-in em aberto")
        }
        val age = ageOf(kid.string("birthDate"))
        val room = store.first(ROOMS) {
            it.int("igrejaId") == req.intParam("idIgreja") && age in (it.int("minAge") ?: 0)..(it.int("maxAge") ?: 17)
        } ?: httpError(409, "Não há sala para a idade desta criança")
        val id = store.nextId(CHECKINS)
        val checkin = store.insert(CHECKINS, jsonObject(
            "id" to id, "igrejaId" to req.intParam("idIgreja"), "familiaId" to family.id, "criancaId" to kid.id,
            "responsavelId" to responsibleOf(req.requireAccount().id, family.id)?.id, "salaId" to room.id,
            "code" to "KID%04d".format(id), "status" to "requested", "createdAt" to now(), "checkedOutAt" to null
        ))
        created(data(jsonObject("id" to id, "code" to checkin.string("code"), "status" to checkin.string("status"))))
    }
    post("/api/igrejas/{idIgreja}/kids/qrcode") { req ->
        val account = req.requireAccount().id
        val igreja = req.intParam("idIgreja")
        val qrCode = store.first(QR_CODES) { it.int("igrejaId") == igreja && it.string("code") == req.field("code")?.trim() }
            ?: notFound("QR Code inválido")
        if (qrCode.bool("active") != true) badRequest("QR Code expirado")
        val mine = store.where(RESPONSIBLES) { it.int("userId") == account }.map { it.id }
        val requests = store.where(CHECKINS) {
            it.int("igrejaId") == igreja && it.int("responsavelId") in mine && it.string("status") == "requested"
        }
        if (requests.isEmpty()) httpError(409, "Não há check-in solicitado para confirmar")
        val confirmed = requests.map { c ->
            store.update(CHECKINS, c.id, "status" to "open")
            "${fullName(store.find(KIDS, c.int("criancaId") ?: 0))} (${store.find(ROOMS, c.int("salaId") ?: 0)?.string("name")})"
        }
        data(jsonObject("message" to "Check-in confirmado: ${confirmed.joinToString(", ")}"))
    }
    get("/api/kids/familias/{id}/criancas/{idCrianca}/checkin") { req ->
        val family = req.family()
        val kid = kidOf(family, req.intParam("idCrianca"))
        val checkin = checkins(family) { it == "open" }.firstOrNull { it.int("criancaId") == kid.id }
            ?: notFound("Esta criança não tem check-in em aberto")
        data(jsonObject(
            "id" to checkin.id, "kid" to kidJson(req, kid),
            "roomSession" to jsonObject("name" to store.find(ROOMS, checkin.int("salaId") ?: 0)?.string("name")),
            "responsable" to store.find(RESPONSIBLES, checkin.int("responsavelId") ?: 0)?.let { responsibleJson(req, it) },
            "code" to checkin.string("code"), "createdAt" to checkin.string("createdAt")
        ))
    }
    post("/api/kids/checkins/{id}/checkout") { req ->
        val account = req.requireAccount().id
        val checkin = store.find(CHECKINS, req.intParam("id"))
            ?.takeIf { it.string("status") == "open" && responsibleOf(account, it.int("familiaId")) != null }
            ?: notFound("Não há check-in em aberto")
        val closed = store.update(CHECKINS, checkin.id, "status" to "closed", "checkedOutAt" to now())!!
        data(jsonObject("id" to closed.id, "checkedOutAt" to closed.string("checkedOutAt")))
    }

    get("/api/kids/fotos/{name}") { req ->
        store.first(PHOTOS) { it.string("name") == req.param("name") }?.let {
            Response.bytes(Base64.getMimeDecoder().decode(it.string("base64") ?: ""), it.string("contentType") ?: "image/png")
        }
    }
}

private fun data(value: Any?) = jsonObject("data" to value)

private fun now() = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))

private fun responsibleOf(account: Int, family: Int?) =
    store.first(RESPONSIBLES) { it.int("familiaId") == family && it.int("userId") == account }

/** The {id} family, when the request's account is one of its responsibles; 404 otherwise. */
private fun Request.family(): JsonObject {
    val account = requireAccount().id
    return store.find(FAMILIES, intParam("id"))?.takeIf { responsibleOf(account, it.id) != null }
        ?: notFound("Família não encontrada")
}

/** A member's first family in the church: named after the member, who is its responsible. */
private fun newFamily(account: Int, igreja: Int): JsonObject {
    val member = memberRecord(account, igreja)
        ?: notFound("Membro não encontrado nesta igreja")
    val family = store.insert(FAMILIES, jsonObject(
        "igrejaId" to igreja, "name" to "Família ${member.string("sobrenome") ?: member.string("nome")}", "photo" to null
    ))
    store.insert(RESPONSIBLES, jsonObject(
        "familiaId" to family.id, "userId" to account, "fullName" to fullName(member, "nome", "sobrenome"),
        "email" to member.string("email"), "guest" to false, "pending" to false, "photo" to null
    ))
    return family
}

private fun kidsOf(family: JsonObject) = store.where(KIDS) { it.int("familiaId") == family.id }

private fun kidOf(family: JsonObject, id: Int) =
    kidsOf(family).firstOrNull { it.id == id } ?: notFound("Criança não encontrada")

private fun checkins(family: JsonObject, status: (String?) -> Boolean) =
    store.where(CHECKINS) { it.int("familiaId") == family.id && status(it.string("status")) }

private fun fullName(record: JsonObject?, first: String = "name", last: String = "lastName") =
    listOfNotNull(record?.string(first), record?.string(last)).joinToString(" ")

private fun photoJson(req: Request, name: String?) =
    name?.let { jsonObject("url" to "http://${req.header("Host")}/api/kids/fotos/$it") }

private fun familyJson(req: Request, family: JsonObject) = jsonObject(
    "id" to family.id, "name" to family.string("name"), "image" to photoJson(req, family.string("photo")),
    "kids" to kidsOf(family).map { kidJson(req, it) },
    "responsibles" to store.where(RESPONSIBLES) { it.int("familiaId") == family.id }.map { responsibleJson(req, it) }
)

/** A kid as the app reads it: the birth date with time and offset, the photo as a url. */
private fun kidJson(req: Request, kid: JsonObject) = jsonObject(
    "id" to kid.id, "name" to kid.string("name"), "lastName" to kid.string("lastName"),
    "birthDate" to kid.string("birthDate")?.let { "${it}T00:00:00+0000" }, "gender" to kid.string("gender"),
    "specialNeeds" to kid.bool("specialNeeds"), "specialNeedsDescription" to kid.string("specialNeedsDescription"),
    "foodRestriction" to kid.string("foodRestriction"), "medicalObservations" to kid.string("medicalObservations"),
    "image" to photoJson(req, kid.string("photo"))
)

private fun responsibleJson(req: Request, r: JsonObject) = jsonObject(
    "id" to r.id, "user" to jsonObject("id" to r.int("userId"), "fullName" to r.string("fullName"), "email" to r.string("email")),
    "guest" to (r.bool("guest") == true), "pending" to (r.bool("pending") == true), "photo" to photoJson(req, r.string("photo"))
)

/** Removes the responsible (or, with guest, the invited one), unless they have a check-in or request open. */
private fun removeResponsible(req: Request, guest: Boolean): Any {
    val family = req.family()
    val responsible = store.find(RESPONSIBLES, req.intParam("idResponsavel"))
        ?.takeIf { it.int("familiaId") == family.id && (it.bool("guest") == true) == guest }
        ?: notFound("Responsável não encontrado")
    val open = store.where(CHECKINS) { it.int("responsavelId") == responsible.id }.map { it.string("status") }
    val refusal = when {
        "open" in open -> "Há um check-in em aberto feito por este responsável" to "ERROR_RESPONSIBLE_OPEN_CHECK_IN"
        "requested" in open -> "Há uma solicitação de check-in em aberto feita por este responsável" to "ERROR_RESPONSIBLE_OPEN_CHECK_IN_REQUEST"
        else -> null
    }
    if (refusal != null) return Response.json(409, jsonObject("message" to refusal.first, "reason" to refusal.second))
    store.delete(RESPONSIBLES, responsible.id)
    return Unit
}

private fun ageOf(birthDate: String?): Long = try {
    ChronoUnit.YEARS.between(LocalDate.parse(birthDate ?: ""), LocalDate.now())
} catch (e: DateTimeParseException) {
    badRequest("Dates are yyyy-MM-dd: $birthDate")
}

/** A kid's fields from the form: a "Yes" restriction or observation keeps its description. */
private fun kidFields(parts: Map<String, Part>): JsonObject {
    fun text(name: String) = parts[name]?.text?.trim()
    fun required(name: String) = text(name)?.takeIf { it.isNotEmpty() } ?: badRequest("Field '$name' is required")
    fun described(flag: String, description: String) = if (text(flag) == "true") text(description).orEmpty() else null
    val birthDate = required("birthDate")
    if (ageOf(birthDate) !in 0..17 || LocalDate.parse(birthDate).isAfter(LocalDate.now())) {
        badRequest("A criança deve ter menos de 18 anos")
    }
    val gender = required("gender").takeIf { it == "male" || it == "female" } ?: badRequest("Gênero inválido")
    return jsonObject(
        "name" to required("name"), "lastName" to required("lastName"), "birthDate" to birthDate, "gender" to gender,
        "specialNeeds" to (text("specialNeeds") == "true"),
        "specialNeedsDescription" to described("specialNeeds", "specialNeedsDescription"),
        "foodRestriction" to described("hasAllergies", "allergiesDescription"),
        "medicalObservations" to described("hasMedicalObservations", "medicalObservationsDescription")
    )
}

private fun savePhoto(part: Part): String {
    val name = "foto-${store.nextId(PHOTOS)}.${part.fileName?.substringAfterLast('.', "jpg") ?: "jpg"}"
    store.insert(PHOTOS, jsonObject(
        "name" to name, "contentType" to (part.contentType ?: "image/jpeg"),
        "base64" to Base64.getEncoder().encodeToString(part.data)
    ))
    return name
}

/** One part of a multipart/form-data body. */
private class Part(val fileName: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

/** The parts of a multipart/form-data body by name; 400 for another body. */
private fun Request.parts(): Map<String, Part> {
    val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: badRequest("Expected a multipart/form-data body")
    // ISO-8859-1 keeps every byte as one char, so the files' bytes come back unchanged.
    return String(rawBody, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { chunk ->
        val head = chunk.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val body = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        name to Part(
            Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
            Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1),
            body.toByteArray(Charsets.ISO_8859_1)
        )
    }.toMap()
}
