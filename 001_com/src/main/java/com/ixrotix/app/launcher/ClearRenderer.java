/*
 * GL renderer that draws nothing: it sets the viewport to the full surface on every size change
 * and clears the color and depth buffers each frame.
 */
package com.ixrotix.app.launcher;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ClearRenderer implements GLSurfaceView.Renderer {
	  @Override
	  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	  }

	  @Override
	  public void onSurfaceChanged(GL10 gl, int width, int height) {
	     gl.glViewport(0, 0, width, height);
	  }

	  @Override
	  public void onDrawFrame(GL10 gl) {
	     gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	  }
}
