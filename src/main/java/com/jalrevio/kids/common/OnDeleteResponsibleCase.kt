/*
 * Result codes of a responsible's removal, carried as the data of both Success and Error
 * resources.
 */
package com.jalrevio.kids.common

/** The outcomes of removing a responsible: refused while they have an open check-in or request. */
enum class OnDeleteResponsibleCase {
    ERROR_RESPONSIBLE_OPEN_CHECK_IN,
    ERROR_RESPONSIBLE_OPEN_CHECK_IN_REQUEST,
    SUCCESS
}
