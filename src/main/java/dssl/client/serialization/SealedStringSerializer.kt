package dssl.client.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes the objects of a sealed class as their toString(); a string that none of values()
 * prints reads as unknownValueOf(string).
 */
abstract class SealedStringSerializer<T : Any>(serialName: String) : KSerializer<T> {
    abstract fun values(): Array<T>

    abstract fun unknownValueOf(string: String): T

    fun valueOf(string: String): T = values().firstOrNull { it.toString() == string } ?: unknownValueOf(string)

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): T = valueOf(decoder.decodeString())
}
