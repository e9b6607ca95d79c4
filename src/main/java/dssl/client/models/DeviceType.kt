package dssl.client.models

/** The kind of device added to the account (the device_type query value). */
enum class DeviceType {
    PushCamera
}
