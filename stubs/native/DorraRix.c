/*
 * Stand-in for libDorraRix.so, the SDK's native library behind com.dorrarix.sdk.ddabc, which
 * can't be had. It implements only the natives the app calls, and holds no config values:
 *   c7   the device id: 32 hex characters hashed from the device's ANDROID_ID;
 *   c10  the device code: 32 hex characters hashed from ANDROID_ID with another salt;
 *   c9   a config value by name: "<base>/<name>", where <base> is the setting for the flag
 *        (system property ztv.api.<flag>, else environment variable ZTV_API_<flag>);
 *   c14  the domain: system property ztv.domain, else environment variable ZTV_DOMAIN;
 *   c11, c13  start and stop of the P2P engine: there is none here, so they start and stop
 *        nothing, print a line with what they received and return 0.
 * The other natives (c1, c3-c6, c12, c15, c16) have no caller and are not written.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A setting: the system property, else the environment variable; NULL when neither is set. */
static char *setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        char *copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
        return copy;
    }
    const char *from_env = getenv(variable);
    return from_env != NULL ? strdup(from_env) : NULL;
}

/* Settings.Secure.getString(context.getContentResolver(), "android_id"). */
static jstring android_id(JNIEnv *env, jobject context) {
    jclass context_class = (*env)->GetObjectClass(env, context);
    jmethodID get_resolver = (*env)->GetMethodID(env, context_class, "getContentResolver", "()Landroid/content/ContentResolver;");
    jobject resolver = (*env)->CallObjectMethod(env, context, get_resolver);
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    jmethodID get_string = (*env)->GetStaticMethodID(env, secure, "getString",
            "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, secure, get_string, resolver, (*env)->NewStringUTF(env, "android_id"));
}

/* 32 hex characters: two 64-bit FNV-1a hashes, with different offsets, of salt + ANDROID_ID. */
static jstring device_hash(JNIEnv *env, jobject context, const char *salt) {
    jstring id = android_id(env, context);
    if ((*env)->ExceptionCheck(env)) return NULL;
    const char *chars = id != NULL ? (*env)->GetStringUTFChars(env, id, NULL) : "";
    unsigned long long first = 14695981039346656037ULL, second = 0x9e3779b97f4a7c15ULL;
    const char *parts[2] = {salt, chars};
    for (int p = 0; p < 2; p++) {
        for (const unsigned char *c = (const unsigned char *) parts[p]; *c; c++) {
            first = (first ^ *c) * 1099511628211ULL;
            second = (second ^ *c) * 1099511628211ULL;
        }
    }
    if (id != NULL) (*env)->ReleaseStringUTFChars(env, id, chars);
    char out[33];
    snprintf(out, sizeof out, "%016llx%016llx", first, second);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_dorrarix_sdk_ddabc_c7(JNIEnv *env, jclass clazz, jobject context) {
    return device_hash(env, context, "device-id:");
}

JNIEXPORT jstring JNICALL Java_com_dorrarix_sdk_ddabc_c10(JNIEnv *env, jclass clazz, jobject context) {
    return device_hash(env, context, "device-code:");
}

JNIEXPORT jstring JNICALL Java_com_dorrarix_sdk_ddabc_c9(JNIEnv *env, jclass clazz, jstring name, jint flag) {
    char property[32], variable[32];
    snprintf(property, sizeof property, "ztv.api.%d", (int) flag);
    snprintf(variable, sizeof variable, "ZTV_API_%d", (int) flag);
    char *base = setting(env, property, variable);
    if (base == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    size_t size = strlen(base) + strlen(chars) + 2;
    char *value = malloc(size);
    snprintf(value, size, "%s/%s", base, chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    jstring result = (*env)->NewStringUTF(env, value);
    free(value);
    free(base);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_dorrarix_sdk_ddabc_c14(JNIEnv *env, jclass clazz) {
    char *domain = setting(env, "ztv.domain", "ZTV_DOMAIN");
    if (domain == NULL) return NULL;
    jstring result = (*env)->NewStringUTF(env, domain);
    free(domain);
    return result;
}

JNIEXPORT jint JNICALL Java_com_dorrarix_sdk_ddabc_c11(JNIEnv *env, jclass clazz, jstring path, jint p2p_port, jint port) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    fprintf(stderr, "DorraRix: c11 start P2P: %s %d %d\n", chars, (int) p2p_port, (int) port);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorrarix_sdk_ddabc_c13(JNIEnv *env, jclass clazz) {
    fprintf(stderr, "DorraRix: c13 stop P2P\n");
    return 0;
}
