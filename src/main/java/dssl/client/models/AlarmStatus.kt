package dssl.client.models

/** Whether an alarm still waits for the user (New) or has been confirmed. */
enum class AlarmStatus {
    New,
    Confirmed
}
