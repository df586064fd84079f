/*
 * Stand-in for the app's native core library bonbon_e2ee_notify, which is not in the tree. It
 * exports the one JNI entry NotifyCore declares and hands each call to the Java stand-in
 * e2eecore.NotifyCoreStandIn.call(method, params), loaded through NotifyCore's class loader.
 * A Java exception is cleared and gives NULL, which NotifyCore reads as a failed call.
 * The build compiles it with the machine's gcc into target/native (see tools/android-prepare.sh).
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_cyvelor_e2ee_NotifyCore_nativeCall(JNIEnv *env, jclass caller, jbyteArray method, jbyteArray params)
{
    jclass cls = (*env)->FindClass(env, "e2eecore/NotifyCoreStandIn");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID call = (*env)->GetStaticMethodID(env, cls, "call", "([B[B)[B");
    if (call == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jobject out = (*env)->CallStaticObjectMethod(env, cls, call, method, params);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (jbyteArray) out;
}
