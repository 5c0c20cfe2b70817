/*
 * Stand-in for the native game engine (not the engine itself): the eight native methods of
 * com.sysaria.android.Triniti2DViewerRenderer. Each call prints its name and arguments through
 * the JVM's System.out and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define ENGINE(name) Java_com_sysaria_android_Triniti2DViewerRenderer_##name

JNIEXPORT void JNICALL ENGINE(T2DViewerInit)(JNIEnv *env, jclass cls) {
	say(env, "engine: init");
}

JNIEXPORT void JNICALL ENGINE(T2DMViewerResize)(JNIEnv *env, jclass cls, jint w, jint h) {
	char line[64];
	snprintf(line, sizeof line, "engine: resize %d x %d", w, h);
	say(env, line);
}

JNIEXPORT void JNICALL ENGINE(T2DViewerRender)(JNIEnv *env, jclass cls) {
	say(env, "engine: render");
}

JNIEXPORT void JNICALL ENGINE(T2DViewerTouch)(JNIEnv *env, jclass cls, jint pointerId, jint action, jint x, jint y) {
	char line[96];
	snprintf(line, sizeof line, "engine: touch pointer %d action %d at %d,%d", pointerId, action, x, y);
	say(env, line);
}

JNIEXPORT void JNICALL ENGINE(T2DViewerDone)(JNIEnv *env, jclass cls) {
	say(env, "engine: done");
}

JNIEXPORT void JNICALL ENGINE(T2DViewerPause)(JNIEnv *env, jclass cls) {
	say(env, "engine: pause");
}

JNIEXPORT void JNICALL ENGINE(T2DViewerResume)(JNIEnv *env, jclass cls) {
	say(env, "engine: resume");
}

JNIEXPORT void JNICALL ENGINE(T2DViewerSetPath)(JNIEnv *env, jclass cls, jstring packageName, jstring assetFolder, jobject assets) {
	const char *pkg = (*env)->GetStringUTFChars(env, packageName, NULL);
	const char *folder = (*env)->GetStringUTFChars(env, assetFolder, NULL);
	char line[512];
	snprintf(line, sizeof line, "engine: set path %s %s", pkg, folder);
	(*env)->ReleaseStringUTFChars(env, packageName, pkg);
	(*env)->ReleaseStringUTFChars(env, assetFolder, folder);
	say(env, line);
}
