// Stand-in for the video-call player library's renderer (native, not served by any registry): no decoder here, so the remote picture stays black; encoder parameters and frames are only kept.
package com.android.player;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {

	private static int sResolutionParam;
	private static int sFpsParam;
	private static byte[] sLastFrame;

	public VideoRenderer(Context context) {
	}

	/** 上传分辨率：2=CIF，5=720P，6=VGA */
	public static void nativeSetVideoResolutionParam(int resolution) {
		sResolutionParam = resolution;
	}

	public static void nativeSetVideoFPSParam(int fps) {
		sFpsParam = fps;
	}

	/** 本地摄像头的一帧 NV21 数据 */
	public static void putFrameToEncoder(byte[] frame) {
		sLastFrame = frame;
	}

	public static void nativeDestroyPlayer() {
		sLastFrame = null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
