/*
 * Keeps one Matrix, zoomMatrix, as the image's matrix under ScaleType.MATRIX, with the float zoom
 * beside it. fitImage resets both to the centred fit whenever the drawable or the view size
 * changes. After that, the two gesture detectors change the matrix only through zoomBy or a pan,
 * and each change ends in keepInBounds, which clamps the image against the view's edges and writes
 * the matrix to the view. zoom is tracked separately so that the limits and the double tap can be
 * decided without reading the scale back out of the matrix.
 */
package com.raldano.tmmmtchef.beautify

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view for full-screen images: the image first fits the view (centred), then zooms with
 * a pinch (up to 4x) or a double tap (2.5x, or back to fit when zoomed), and pans with a drag
 * while it is larger than the view. The image is never dragged away from the view's edges.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val zoomMatrix = Matrix()
    // The zoom relative to the fitted image: 1 is fitted.
    private var zoom = 1f
    // False while the super constructor runs, which may already set a drawable from the layout.
    private var ready = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // From fit, a factor of 2.5 / 1 = 2.5 zooms about the tapped point; any zoom above 1
            // goes straight back to the fit.
            if (zoom > 1f) fitImage() else zoomBy(DOUBLE_TAP_ZOOM / zoom, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At fit zoom there is nothing to pan, so a drag is left unhandled.
            if (zoom <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            keepInBounds()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
        ready = true
        fitImage()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // The guard also matters because zoomMatrix is not yet initialised while the super
        // constructor runs.
        if (ready) fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The fit depends on the view size, so any zoom is dropped on resize.
        fitImage()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed, a drag pans the image instead of scrolling a parent.
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f)
        // Every event is consumed so that both detectors see whole gestures.
        return true
    }

    /** Scales the image to fit the view, centred, and forgets any zoom. */
    private fun fitImage() {
        val image = drawable
        zoom = 1f
        zoomMatrix.reset()
        // Without a drawable, before layout, or for a drawable with no intrinsic size (reported as
        // -1), the matrix stays the identity.
        if (image != null && width > 0 && height > 0 && image.intrinsicWidth > 0 && image.intrinsicHeight > 0) {
            zoomMatrix.setRectToRect(
                RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        imageMatrix = zoomMatrix
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        // The total is clamped, not the factor: at zoom 3 a pinch factor of 2 gives newZoom 4, so
        // the matrix is scaled by 4/3 and stays equal to zoom times the fit.
        val newZoom = (zoom * factor).coerceIn(1f, MAX_ZOOM)
        val applied = newZoom / zoom
        zoom = newZoom
        zoomMatrix.postScale(applied, applied, focusX, focusY)
        keepInBounds()
    }

    /**
     * Centres the image on an axis where it is smaller than the view; elsewhere moves it back so
     * no gap shows between its edge and the view's.
     */
    private fun keepInBounds() {
        val image = drawable ?: return
        val bounds = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
        zoomMatrix.mapRect(bounds)
        val dx = shift(bounds.left, bounds.right, width.toFloat())
        val dy = shift(bounds.top, bounds.bottom, height.toFloat())
        zoomMatrix.postTranslate(dx, dy)
        imageMatrix = zoomMatrix
    }

    /**
     * Correction along one axis: a 600-wide image at 100..700 in a 1000-wide view gets
     * (1000-600)/2 - 100 = 100, moving it to 200..800; a wider image at 50..2050 gets -50.
     */
    private fun shift(start: Float, end: Float, size: Float): Float = when {
        end - start <= size -> (size - (end - start)) / 2f - start
        start > 0f -> -start
        end < size -> size - end
        else -> 0f
    }

    companion object {
        private const val MAX_ZOOM = 4f
        private const val DOUBLE_TAP_ZOOM = 2.5f
    }
}
