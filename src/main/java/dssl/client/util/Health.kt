package dssl.client.util

import dssl.client.restful.Health

/**
 * A server's health is bad when a known part reports an error (disks, database, network or
 * scripts at 0), the CPU is at 95 % or more, or not every enabled camera is online; values of -1
 * are unknown and count as good.
 */
fun isBad(health: Health): Boolean =
    health.disks == 0 || health.database == 0 || health.network == 0 || health.scripts == 0 ||
        health.cpu >= 95 ||
        (health.cameras_online >= 0 && health.cameras_online != health.cameras_enabled)
