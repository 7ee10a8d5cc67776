package ch.belvavio.core.weather

/**
 * The latest weather as the face and the weather settings show it.
 */
interface WeatherProvider {
    /** Name of the place the weather is for. */
    val location: String

    /** Rounded temperature with a degree sign, e.g. "21°". */
    val temperature: String

    /** OpenWeatherMap condition id, e.g. 800 for clear. */
    val iconId: Int
}
