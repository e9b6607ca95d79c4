/*
 * Serializable body for legal-entity-request-invoice, where the amount is sent as a string.
 */
package dssl.client.billing.models

import kotlinx.serialization.Serializable

@Serializable
data class LegalEntityInvoiceRequest(
    val amount: String
)
