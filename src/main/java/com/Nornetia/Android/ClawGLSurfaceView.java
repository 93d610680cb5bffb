/*
 * Builds the OpenGL ES 2 surface that the native engine draws on, and forwards input to the
 * engine. The constructor installs a config chooser, a context factory and a renderer. The
 * renderer's callbacks run on GLSurfaceView's GL thread and call the engine's init, resize and
 * render entry points. The context factory also creates a second context that shares objects with
 * the render one, and publishes it with the EGL handle and display in ClawActivity's static
 * fields; on teardown it destroys that context first. Keys, pause/resume and sensor readings go
 * straight to native methods.
 */
package com.Nornetia.Android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

// The game screen: the engine renders into it and hears its keys, pause/resume and sensor readings.
public class ClawGLSurfaceView extends GLSurfaceView implements SensorEventListener
{
    /**
     * EGL attribute key for the client API version; CONTEXT_ATTRIBS pairs it with 2, so each
     * context made here is an ES 2 context, ended by EGL_NONE.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Renderable-type bit for ES 2, used in the config query so that only configs able to host the
     * ES 2 contexts match.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int[] CONTEXT_ATTRIBS = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

    public ClawGLSurfaceView(Context context)
    {
        super(context);
        // The chooser and factory must be set before setRenderer, because GLSurfaceView rejects
        // them once a renderer is set and its GL thread has started.
        setEGLConfigChooser(new ConfigChooser());
        setEGLContextFactory(new ContextFactory());
        setRenderer(new ClawRenderer());
    }

    // action: 1 down, 0 up
    public void keyEvent(int action, int keyCode)
    {
        nativeKeyEvent(action, keyCode);
    }

    public void pause()
    {
        nativePause();
    }

    public void resume()
    {
        nativeResume();
    }

    public void onSensorChanged(SensorEvent event)
    {
        // Only accelerometer and rotation-vector readings reach the engine; any other sensor type
        // is ignored.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            nativeAccelerometer(event.values[0], event.values[1], event.values[2]);
        }
        else if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
        {
            // getQuaternionFromVector writes the unit quaternion as w, x, y, z, the same order as
            // nativeSensorFusion's parameters.
            float[] q = new float[4];
            SensorManager.getQuaternionFromVector(q, event.values);
            nativeSensorFusion(q[0], q[1], q[2], q[3]);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    // Depth, stencil and multisample buffers as the engine's flags ask; without a multisample config, one without.
    private static class ConfigChooser implements EGLConfigChooser
    {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            // The engine flags are read at the moment the config is chosen, so flags changed later
            // do not affect this surface.
            boolean multisample = ClawActivity.CLAW_AF_MULTISAMPLE != 0;
            EGLConfig config = choose(egl, display, multisample);
            // Example: with multisampling on and no 4-sample config available, the first query
            // returns null and a second query asks for no sample buffers. It throws only if that
            // query also matches nothing.
            if(config == null && multisample)
            {
                config = choose(egl, display, false);
            }
            if(config == null)
            {
                throw new IllegalArgumentException("No matching EGL config");
            }
            return config;
        }

        private static EGLConfig choose(EGL10 egl, EGLDisplay display, boolean multisample)
        {
            // Asks for at least RGB 5/6/5, a 16-bit depth buffer only when the Z-buffer flag is
            // set, 8 stencil bits only when the stencil flag is set, and 1 sample buffer with 4
            // samples when multisampling. Sizes are minimums, so 0 accepts any.
            int[] attribs = {
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, ClawActivity.CLAW_AF_DGL_Z_BUFFER != 0 ? 16 : 0,
                EGL10.EGL_STENCIL_SIZE, ClawActivity.CLAW_AF_STENCIL != 0 ? 8 : 0,
                EGL10.EGL_SAMPLE_BUFFERS, multisample ? 1 : 0,
                EGL10.EGL_SAMPLES, multisample ? 4 : 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only the first match is written; count says how many were written, so 0 means no
            // match and the caller gets null.
            egl.eglChooseConfig(display, attribs, configs, 1, count);
            return count[0] > 0 ? configs[0] : null;
        }
    }

    // Makes the render context and one sharing its objects, which ClawActivity.SetupSharedContext binds on loader threads.
    private static class ContextFactory implements EGLContextFactory
    {
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
            // The render context shares with nothing. The second context names it as its share
            // context, so textures and buffers made while the second context is bound are usable
            // when rendering.
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, CONTEXT_ATTRIBS);
            ClawActivity.mEGL10 = egl;
            ClawActivity.mEGLDisplay = display;
            ClawActivity.mSharedCtx = egl.eglCreateContext(display, config, context, CONTEXT_ATTRIBS);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            // The shared context is destroyed and its static is cleared before the render context
            // goes; mEGL10 and mEGLDisplay are left as they are.
            egl.eglDestroyContext(display, ClawActivity.mSharedCtx);
            ClawActivity.mSharedCtx = null;
            egl.eglDestroyContext(display, context);
        }
    }

    private static class ClawRenderer implements GLSurfaceView.Renderer
    {
        /**
         * GLSurfaceView calls this for each new EGL surface, including after the context is lost,
         * so nativeInit can run more than once for one view.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            nativeInit();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            nativeResize(width, height);
        }

        public void onDrawFrame(GL10 gl)
        {
            nativeRender();
        }
    }

    // Native engine interface
    private static native void nativeInit();
    private static native void nativeResize(int width, int height);
    private static native void nativeRender();
    private static native void nativeKeyEvent(int action, int keyCode);
    private static native void nativePause();
    private static native void nativeResume();
    private static native void nativeAccelerometer(float x, float y, float z);
    private static native void nativeSensorFusion(float w, float x, float y, float z);
}
