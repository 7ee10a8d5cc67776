package ch.belvavio.core.model

/**
 * Data holder for a place prediction with its address parts and coordinates.
 */
data class PlacePrediction (
        var placeId: String = "",
        var address: String? = null,
        var primaryAddress: String = "",
        var secondaryAddress: String = "",
        var lat: Double? = null,
        var lon: Double? = null)
