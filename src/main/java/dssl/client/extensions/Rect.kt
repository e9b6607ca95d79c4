/*
 * Builds an android.graphics.Rect from its left, top, right and bottom edges.
 */
package dssl.client.extensions

@Suppress("FunctionName")
fun Rect(left: Int, top: Int, right: Int, bottom: Int) = android.graphics.Rect(left, top, right, bottom)
