/*
 * Nine placements: four edges, four corners, and CENTER.
 */
package app.common.enums

enum class Placement {
    TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, LEFT, TOP_LEFT, CENTER
}
