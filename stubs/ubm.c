/*
 * Stand-in for the native game library ubm, which is not in this repository. Each native method
 * that the Java code declares only logs its name and the values it got through android.util.Log,
 * with tag "ubm", so that a run or a test can read what reached the native side.
 */
#include <jni.h>
#include <stdio.h>

static void log_info(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "ubm");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void log_ptr(JNIEnv *env, const char *name, jint ptr)
{
    char text[128];
    snprintf(text, sizeof text, "%s ptr=%d", name, (int) ptr);
    log_info(env, text);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockme_UnblockMe_alertCallbackNative(
        JNIEnv *env, jobject self, jint ptr, jint tag, jint buttonIndex)
{
    char text[128];
    snprintf(text, sizeof text, "alertCallbackNative ptr=%d tag=%d buttonIndex=%d",
             (int) ptr, (int) tag, (int) buttonIndex);
    log_info(env, text);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockme_UpdateScoresTask_updateScoresNative(
        JNIEnv *env, jobject self, jint ptr)
{
    log_ptr(env, "updateScoresNative", ptr);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockme_UpdateScoresTask_didFinishUpdateScoresNative(
        JNIEnv *env, jobject self, jint ptr)
{
    log_ptr(env, "didFinishUpdateScoresNative", ptr);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockme_UpgradeAppTask_updateOldSavedStatsNative(
        JNIEnv *env, jobject self, jint ptr)
{
    log_ptr(env, "updateOldSavedStatsNative", ptr);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockme_UpgradeAppTask_didFinishUpdateStatsNative(
        JNIEnv *env, jobject self, jint ptr)
{
    log_ptr(env, "didFinishUpdateStatsNative", ptr);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockme_BasicSolverTask_didFinishSolvePuzzleNative(
        JNIEnv *env, jobject self, jint ptr, jstring solution)
{
    char text[4096];
    if (solution == NULL) {
        snprintf(text, sizeof text, "didFinishSolvePuzzleNative ptr=%d solution=null", (int) ptr);
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, solution, NULL);
        snprintf(text, sizeof text, "didFinishSolvePuzzleNative ptr=%d solution=%s", (int) ptr, chars);
        (*env)->ReleaseStringUTFChars(env, solution, chars);
    }
    log_info(env, text);
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockmefree_UnblockMeFree_nativeAdReceived(
        JNIEnv *env, jclass type)
{
    log_info(env, "nativeAdReceived");
}

JNIEXPORT void JNICALL Java_com_cyvalix_unblockmefree_UnblockMeFree_nativeContentReceived(
        JNIEnv *env, jclass type, jint numLevels)
{
    char text[128];
    snprintf(text, sizeof text, "nativeContentReceived numLevels=%d", (int) numLevels);
    log_info(env, text);
}
