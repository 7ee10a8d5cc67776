/*
 * Lets a painter rebuild its content after the stored info choice changes.
 */
package ch.belvavio.loop.painter

interface IInfoPainter {
    fun onInfoChanged()
}
