/*
 * Fixed set of region codes, serialized as their two-letter code strings through the companion's
 * SealedStringSerializer.
 */
package dssl.client.screens.cloud

import dssl.client.serialization.SealedStringSerializer

import kotlinx.serialization.Serializable

@Serializable(IsoCode.Companion::class)
sealed class IsoCode(val code: String) {
	object China : IsoCode("CN")
	object Europe : IsoCode("EU")
	object Kazakhstan : IsoCode("KZ")
	object RussianFederation : IsoCode("RU")
	object UnitedStates : IsoCode("US")
	object Ukraine : IsoCode("UA")
	object UnitedKingdom : IsoCode("GB")
	
	/**
	 * String interpolation therefore yields the bare code, such as "EU".
	 */
	override fun toString(): String = code
	
	companion object : SealedStringSerializer<IsoCode>("IsoCode") {
		/**
		 * Must list every object, because RegionAdapter checks its region resources against this
		 * set.
		 */
		override fun values(): Array<IsoCode> = arrayOf(
				China,
				Europe,
				Kazakhstan,
				RussianFederation,
				UnitedStates,
				Ukraine,
				UnitedKingdom
		)
		
		// Unknown codes fall back to Europe
		override fun unknownValueOf(string: String): Europe = Europe
	}
}
