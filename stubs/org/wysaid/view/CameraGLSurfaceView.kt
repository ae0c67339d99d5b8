// Stand-in for the CGE renderer's camera view: only its type is used (the photo screen has no camera).
package org.wysaid.view

import android.content.Context
import android.opengl.GLSurfaceView

class CameraGLSurfaceView(context: Context) : GLSurfaceView(context)
