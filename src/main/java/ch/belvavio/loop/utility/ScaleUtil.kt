package ch.belvavio.loop.utility

/**
 * Size of the face relative to the 400-pixel face the painters' offsets are drawn for; the face
 * sets it when its surface changes and the painters read it.
 */
var scaleFactor: Float = 1f
