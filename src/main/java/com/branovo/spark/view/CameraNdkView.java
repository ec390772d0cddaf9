/*
 * An OpenGL ES 2 view shows camera preview through a native renderer. When the surface is created,
 * the native UtilityAdapter gives a texture name, which is wrapped in a SurfaceTexture and set as
 * the camera's preview target. Each new camera frame raises a flag, and the next onDrawFrame
 * latches the frame with updateTexImage before calling UtilityAdapter.RenderStep. setCamera may
 * come before or after the surface exists; either path attaches the preview.
 */
package com.branovo.spark.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.yixia.camera.UtilityAdapter;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraNdkView extends GLSurfaceView {

	private Renderer renderer;

	public CameraNdkView(Context context) {
		super(context);
		init();
	}

	public CameraNdkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The translucent, depth and stencil arguments are not used; this builds the same view as the
	 * other constructors.
	 */
	public CameraNdkView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		init();
	}

	private static String TAG = "GL2JNIView";
	
	private void init() {
		// GLSurfaceView requires the client version to be set before setRenderer, so this order
		// must stay.
		setEGLContextClientVersion(2);
		renderer = new Renderer();
		setRenderer(renderer);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public void setDisplayRatio(int visiableWidth, int visiableHeight,
			int textureWidth, int textureHeight) {
		// The drawing buffer is fixed at the texture size whatever the view's on-screen size.
		getHolder().setFixedSize(textureWidth, textureHeight);
		setRotationX(textureWidth / textureHeight / visiableWidth / visiableHeight);
	}

	public void setCamera(Camera camera) {
		renderer.setCamera(camera);
	}

	private class Renderer implements GLSurfaceView.Renderer,
			SurfaceTexture.OnFrameAvailableListener {
		private SurfaceTexture mSurface = null;
		private Camera mCamera = null;

		/**
		 * Set from the frame-available callback and cleared on the GL thread, so every access
		 * holds this renderer's monitor.
		 */
		private boolean updateSurface = false;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void setCamera(Camera camera) {
			this.mCamera = camera;
			// Without a surface yet, attaching is left to onSurfaceCreated, which checks mCamera
			// itself.
			if (mSurface != null)
				if (mCamera != null) {
					try {
						mCamera.setPreviewTexture(mSurface);
					} catch (IOException ioe) {
						Log.e(TAG, "Cannot set preview texture target!");
					}
				}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onDrawFrame(GL10 glUnused) {
			synchronized (this) {
				if (updateSurface) {
					// updateTexImage needs the GL context current, which holds here on the GL
					// thread; the flag makes it run only once per new frame.
					mSurface.updateTexImage();
					updateSurface = false;
				}
			}
			UtilityAdapter.RenderStep();
		}

		public void onSurfaceChanged(GL10 glUnused, int width, int height) {
			// Called with the real surface size here, while onSurfaceCreated calls it with 0, 0 to
			// get the texture name.
			UtilityAdapter.RenderViewInit(width, height);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
			int textureName = UtilityAdapter.RenderViewInit(0, 0);
			mSurface = new SurfaceTexture(textureName);
			mSurface.setOnFrameAvailableListener(this);
			if (mCamera != null) {
				try {
					mCamera.setPreviewTexture(mSurface);
				} catch (IOException ioe) {
					Log.e(TAG, "Cannot set preview texture target!");
				}
			}
			synchronized (this) {
				// Clears any flag raised before this surface existed, so the first draw does not
				// latch a frame early.
				updateSurface = false;
			}
		}

		synchronized public void onFrameAvailable(SurfaceTexture st) {
			updateSurface = true;
		}
	}

}
