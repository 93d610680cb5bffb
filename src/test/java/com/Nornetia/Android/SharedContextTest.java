/*
 * Checks that the game's GL view builds its rendering context together with a second context
 * sharing it, and that a loader thread can bind and then unbind that second context. A proxy EGL10
 * stands in for EGL: it records the share argument of each context creation and, for every other
 * call, the calling thread's name and the context. The test then compares these records with the
 * contexts and display the code kept.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

@RunWith(RobolectricTestRunner.class)
public class SharedContextTest {
	@Test
	public void aLoaderThreadBindsAndReleasesTheContextSharedWithRendering() throws Exception {
		// The EGL classes' natives, as the device registers them (stubs/host/egl.c).
		Method load = Runtime.class.getDeclaredMethod("load0", Class.class, String.class);
		load.setAccessible(true);
		load.invoke(Runtime.getRuntime(), EGL10.class, new File("target/libegl.so").getAbsolutePath());

		final List<Object> shares = new ArrayList<Object>();
		final List<Object> current = new ArrayList<Object>();
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("eglCreateContext")) {
				// args[2] is the share_context argument of eglCreateContext; each call returns a
				// new object, so the identity checks below can tell the contexts apart.
				shares.add(args[2]);
				return new EGLContext() {
					public GL getGL() { return null; }
				};
			}
			// Every other method is taken to be eglMakeCurrent(display, draw, read, context), so
			// each call adds a pair: thread name, then the context it binds.
			current.add(Thread.currentThread().getName());
			current.add(args[3]);
			return true;
		});

		Host.launchGame();
		Field field = GLSurfaceView.class.getDeclaredField("mEGLContextFactory");
		field.setAccessible(true);
		// The factory is a private field of GLSurfaceView, read from the first child of the
		// activity's layout.
		GLSurfaceView.EGLContextFactory factory = (GLSurfaceView.EGLContextFactory) field.get(ClawActivityCommon.mLayout.getChildAt(0));
		EGLContext render = factory.createContext(egl, EGL10.EGL_NO_DISPLAY, null);

		assertEquals(EGL10.EGL_NO_CONTEXT, shares.get(0));
		assertSame(render, shares.get(1));
		assertSame(EGL10.EGL_NO_DISPLAY, ClawActivity.mEGLDisplay);
		// Expected result: two pairs from the thread named loader, binding mSharedCtx and then
		// releasing with EGL_NO_CONTEXT.
		Thread loader = new Thread(() -> {
			ClawActivity.SetupSharedContext();
			ClawActivity.ReleaseSharedContext();
		}, "loader");
		loader.start();
		loader.join();
		assertEquals(List.of("loader", ClawActivity.mSharedCtx, "loader", EGL10.EGL_NO_CONTEXT), current);
	}
}
