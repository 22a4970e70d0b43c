/*
 * Holds path names, colour values and start and end offsets, all read-only.
 */
package app.map.style

class GradientStyle(val paths: Array<String>, val colors: IntArray, val startOffset: Float, val endOffset: Float)
