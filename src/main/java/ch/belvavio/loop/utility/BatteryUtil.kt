package ch.belvavio.loop.utility

/**
 * The last battery level in percent reported by the battery broadcast; -1 until one arrives.
 */
private var batteryPercentage: Int = -1

fun getBatteryPercentange(): Int {
    // Callers must handle -1, which means no battery broadcast has arrived yet.
    return batteryPercentage
}

fun setBatteryPercentange(percentage: Int) {
    batteryPercentage = percentage
}
