// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse.engine.impl

/**
 * The caller's choice of Glide for drawing the picker's thumbnails. The stand-in picks through
 * the system's picker, which draws its own, so the engine carries no work here.
 */
class GlideEngine
