/*
 * Sizes a horizontal gradient to the drawn width of a TextView's text on every layout change, so
 * that the two colours span the text rather than the whole view.
 */
package app.ui

import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView

/** Applies a horizontal gradient shader across a TextView after its layout pass. */
class GradientLayoutListener(
    val startColor: Int,
    val endColor: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // The cast throws for a null view or for any view that is not a TextView.
        val textView = view as TextView
        val width = textView.paint.measureText(textView.text.toString())
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f, startColor, endColor, Shader.TileMode.CLAMP)
    }
}
