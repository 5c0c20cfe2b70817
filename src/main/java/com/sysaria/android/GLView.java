package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The game's surface: a GLSurfaceView that draws through a {@link GLView.Renderer}. */
public class GLView extends GLSurfaceView {

	/** What the engine's renderer implements. */
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public GLView(Context context) {
		super(context);
	}
}
