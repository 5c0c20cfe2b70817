/*
 * Runs a native 2D viewer inside a GL view, passing surface lifecycle, frames and touches to
 * native methods. queueTouch scales incoming touches to a fixed 480 by 320 space and stores them
 * in a ten-slot array. onDrawFrame drains that array on the render thread, under the same lock,
 * before rendering. The ready flag, set after native initialization in onSurfaceCreated, gates
 * touches, pause and resume. Helpers copy or unzip bundled assets into the app's data directory.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.sysaria.android.touch.TouchPoint;

class Triniti2DViewerRenderer implements GLView.Renderer {
	Context context = null;

	int viewWidth = 480, viewHeight = 320;
	int viewportX = 0;
	int viewportY = 0;
	int touchOriginY = 0;
	int viewportWidth = 0;
	int viewportHeight = 0;
	/**
	 * paused lets resume call native resume only after a matching pause; ready turns true once
	 * T2DViewerInit has returned.
	 */
	Boolean paused = false;
	Boolean ready = false;

	public int pendingTouchCount = 0;
	public TouchPoint touchQueue[] = null;

	public Triniti2DViewerRenderer(Context context) {

		this.context = context;

		// Touch objects are allocated once and reused: queueTouch overwrites their fields, and
		// pendingTouchCount tells how many are valid.
		touchQueue = new TouchPoint[10];
		for (int i = 0; i < touchQueue.length; i++) {
			TouchPoint newTouch = new TouchPoint();
			touchQueue[i] = newTouch;
		}

		pendingTouchCount = 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ready stays false until T2DViewerInit returns, so touches arriving during this setup are
		// dropped.
		Triniti2DActivity.notifyEvent("100", "");
		T2DViewerInit();
		ready = true;
	}

	public void setPath(String packageName, String assetFolder) {
		T2DViewerSetPath(packageName, assetFolder, context.getAssets());
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int w, final int h) {

		this.viewWidth = w;
		this.viewHeight = h;
		T2DMViewerResize(this.viewWidth, this.viewHeight);
		this.viewportX = 0;
		this.viewportY = 0;
		this.touchOriginY = 0;
		this.viewportHeight = h;
		this.viewportWidth = w;

		// The viewport covers the whole surface; these fields also give the origin and size that
		// queueTouch scales against.
		gl.glViewport(this.viewportX, this.viewportY, this.viewportWidth,
				this.viewportHeight);
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		synchronized (touchQueue) {
			for (int i = 0; i < pendingTouchCount; i++) {
				T2DViewerTouch(touchQueue[i].pointerId, touchQueue[i].action,
						touchQueue[i].x, touchQueue[i].y);
			}
			// Resetting the count frees every slot for the next frame's touches.
			pendingTouchCount = 0;
		}

		T2DViewerRender();

	}

	public void destroy() {
		T2DViewerDone();
	}

	public void queueTouch(int pointerId, int action, int x, int y) {
		if (!ready) {
			return;
		}

		// the native side expects the move and up action codes swapped
		if (action == 2) {
			action = 1;
		} else if (action == 1) {
			action = 2;
		}

		// scale into the fixed 480x320 coordinate space
		x = (int) (((float) (x - this.viewportX)) / ((float) this.viewportWidth) * 480.0F);
		y = (int) (((float) (y - this.touchOriginY))
				/ ((float) this.viewportHeight) * 320.0F);

		synchronized (touchQueue) {
			// Once ten touches wait for a frame, further ones are dropped until onDrawFrame drains
			// the queue.
			if (pendingTouchCount < touchQueue.length) {
				touchQueue[pendingTouchCount].pointerId = pointerId;
				touchQueue[pendingTouchCount].action = action;
				touchQueue[pendingTouchCount].x = x;
				touchQueue[pendingTouchCount].y = y;

				pendingTouchCount++;
			}
		}
	}

	public void pause() {
		if (ready) {
			T2DViewerPause();
			paused = true;
		}
	}

	public void resume() {
		if (ready && paused) {
			T2DViewerResume();
			paused = false;
		}
	}

	private void unzipAsset(String folder, String cAssetName, Context context) {

		try {
			InputStream ins = context.getResources().getAssets()
					.open(cAssetName);
			ZipInputStream zipIs = new ZipInputStream(ins);
			ZipEntry ze = null;

			// Each entry is written under folder at its own name, overwriting existing files; an
			// error on one entry skips it and goes on to the next.
			while ((ze = zipIs.getNextEntry()) != null) {
				String zipEntryName = ze.getName();
				try {
					if (ze.isDirectory()) {

						String path = folder + File.separator
								+ zipEntryName;
						File unzipFile = new File(path);

						if (!unzipFile.exists()) {
							unzipFile.mkdirs();
						}
					} else {
						String path = folder + File.separator
								+ zipEntryName;
						File unzipFile = new File(path);
						if (!unzipFile.exists()) {
							unzipFile.getParentFile().mkdirs();
							unzipFile.createNewFile();
						}

						FileOutputStream fileOut = new FileOutputStream(
								unzipFile);
						int singleFileBuffer;

						while ((singleFileBuffer = zipIs.read()) != -1) {
							fileOut.write(singleFileBuffer);
						}
						fileOut.close();
					}
				} catch (Exception e) {

				}
			}
			zipIs.close();
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void copyAssetDir(String dir, Context context) {
		String[] files;
		AssetManager assetManager = context.getAssets();

		try {
			files = assetManager.list(dir);
			// An asset path that lists no children is treated as a file. Otherwise its directory
			// is created under the app's data directory and each child is copied recursively,
			// parents before children.
			if (files.length == 0) { // if it is file
				copyAssetFile(dir, context);
			} else {
				String destDir = "/data/data/" + context.getPackageName()
						+ "/" + dir;
				File fWorkingDir = new File(destDir);
				if (!fWorkingDir.exists()) {
					fWorkingDir.mkdir();
				}

				for (int i = 0; i < files.length; i++) {
					copyAssetDir(dir + "/" + files[i], context);
				}
			}
		} catch (IOException e1) {
			return;
		}
	}

	@SuppressLint("SdCardPath")
	private void copyAssetFile(String filename, Context context) {
		AssetManager assetManager = context.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);

			String newFileName = "/data/data/" + context.getPackageName() + "/"
					+ filename;
			out = new FileOutputStream(newFileName);

			// Copies in 1 KB chunks; any failure ends the copy without a report.
			byte[] data = new byte[1024];
			int byteCount = 0;
			while ((byteCount = in.read(data)) != -1) {
				out.write(data, 0, byteCount);
			}

			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {

		}
	}

	private static native void T2DViewerInit();

	private static native void T2DMViewerResize(int w, int h);

	private static native void T2DViewerRender();

	private static native void T2DViewerTouch(int pointerId, int action, int x, int y);

	private static native void T2DViewerDone();

	private static native void T2DViewerPause();

	private static native void T2DViewerResume();

	private static native void T2DViewerSetPath(String packageName,
			String assetFolder, AssetManager assetManager);
}
