/* Stands in for the device's EGL and GL driver: the platform registers the natives of its EGL and
   GL classes, which a plain JVM lacks. Only their class set-up is needed, so that the EGL10
   constants exist; EGL calls themselves go to the EGL10 object that a test hands the app. */
void Java_com_google_android_gles_1jni_EGLImpl__1nativeClassInit(void *env, void *cls)
{
}

void Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(void *env, void *cls)
{
}
