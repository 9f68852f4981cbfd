/*
 * Stand-in for libMediaCore.so, the native media library behind com.dorrarix.sdk.MediaCore (its
 * ffmpeg, libijkffmpeg.so, is stood in for by an empty library). The work is handed to Debian's
 * ffmpeg program: c1 runs the ffmpeg command line it is given, c2 records an input stream into an
 * MPEG-TS file and reports through the listener, c3 sets the debug flag (ffmpeg's output is copied
 * to stderr), c4 stops the running command, c5 stops the running recording and resets it.
 * A recording reads its input at the stream's own pace (-re), as a live stream arrives. The JVM
 * here reaches the stand-in servers' host names through its own hosts file (-Djdk.net.hosts.file),
 * which ffmpeg doesn't read, so a URL's host listed there is handed to ffmpeg as its address.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <unistd.h>
#include <sys/wait.h>

#define RESULT_SUCCESS 0
#define RESULT_ERROR 1
#define RESULT_STOP 3

extern char **environ;

struct job {
    pid_t pid;
    pid_t stopped; /* the run stop() ended: a new run may start before that one is reaped */
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct job command; /* c1, stopped by c4 */
static struct job record;  /* c2, stopped by c5 */
static int debug;

static void call(JNIEnv *env, jobject listener, const char *name, const char *text) {
    if (listener == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, listener);
    if (text == NULL) {
        (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, cls, name, "()V"));
    } else {
        jstring s = (*env)->NewStringUTF(env, text);
        (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V"), s);
        (*env)->DeleteLocalRef(env, s);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void line(JNIEnv *env, jobject listener, const char *text, char *last, size_t size) {
    if (*text == 0) {
        return;
    }
    if (debug) {
        fprintf(stderr, "MediaCore: %s\n", text);
    }
    snprintf(last, size, "%s", text);
    call(env, listener, "onInfo", text);
}

/* Copies url into out, its host replaced by the address the JVM's hosts file gives it. */
static void resolve(JNIEnv *env, const char *url, char *out, size_t size) {
    snprintf(out, size, "%s", url);
    const char *host = strstr(url, "://");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "jdk.net.hosts.file");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, key);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    if (host == NULL || value == NULL) {
        return;
    }
    host += 3;
    size_t len = strcspn(host, ":/?");
    const char *path = (*env)->GetStringUTFChars(env, value, NULL);
    FILE *file = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, value, path);
    (*env)->DeleteLocalRef(env, value);
    char line[1024];
    while (file != NULL && fgets(line, sizeof(line), file) != NULL) {
        char *save, *address = strtok_r(line, " \t\r\n", &save);
        for (char *name; address != NULL && *address != '#' && (name = strtok_r(NULL, " \t\r\n", &save)) != NULL;) {
            if (strlen(name) == len && strncmp(name, host, len) == 0) {
                snprintf(out, size, "%.*s%s%s", (int) (host - url), url, address, host + len);
                fclose(file);
                return;
            }
        }
    }
    if (file != NULL) {
        fclose(file);
    }
}

/* Runs argv (argv[0] looked up on PATH) and waits for it. Each line it writes goes to the
 * listener's onInfo; the last one is kept in last for an error message. */
static int run(JNIEnv *env, char **argv, struct job *job, jobject listener, char *last, size_t size) {
    int fds[2];
    pid_t pid;
    if (pipe2(fds, O_CLOEXEC) != 0) {
        return RESULT_ERROR;
    }
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 2);

    pthread_mutex_lock(&lock);
    int err = posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ);
    job->pid = err == 0 ? pid : 0;
    pthread_mutex_unlock(&lock);
    posix_spawn_file_actions_destroy(&actions);
    close(fds[1]);
    if (err != 0) {
        close(fds[0]);
        snprintf(last, size, "%s: %s", argv[0], strerror(err));
        return RESULT_ERROR;
    }

    char buf[4096];
    size_t len = 0;
    ssize_t n;
    while ((n = read(fds[0], buf + len, sizeof(buf) - 1 - len)) > 0) {
        len += n;
        size_t start = 0;
        for (size_t i = 0; i < len; i++) {
            if (buf[i] == '\n' || buf[i] == '\r') {
                buf[i] = 0;
                line(env, listener, buf + start, last, size);
                start = i + 1;
            }
        }
        if (start == 0 && len == sizeof(buf) - 1) {
            buf[len] = 0;
            line(env, listener, buf, last, size);
            start = len;
        }
        memmove(buf, buf + start, len - start);
        len -= start;
    }
    close(fds[0]);

    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
    }
    pthread_mutex_lock(&lock);
    int stopped = job->stopped == pid;
    if (job->pid == pid) {
        job->pid = 0;
    }
    pthread_mutex_unlock(&lock);
    if (stopped) {
        return RESULT_STOP;
    }
    return WIFEXITED(status) && WEXITSTATUS(status) == 0 ? RESULT_SUCCESS : RESULT_ERROR;
}

static void stop(struct job *job) {
    pthread_mutex_lock(&lock);
    if (job->pid > 0) {
        job->stopped = job->pid;
        kill(job->pid, SIGINT); /* ffmpeg closes its output properly on SIGINT */
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_dorrarix_sdk_MediaCore_c1(JNIEnv *env, jobject self, jobjectArray commands, jobject listener) {
    jsize count = (*env)->GetArrayLength(env, commands);
    char **argv = calloc(count + 1, sizeof(char *));
    int argc = 0;
    for (jsize i = 0; i < count; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, commands, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (*c) {
            char url[2048];
            resolve(env, c, url, sizeof(url));
            argv[argc++] = strdup(url);
        }
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
    char last[512] = "";
    int result = argc == 0 ? RESULT_ERROR : run(env, argv, &command, listener, last, sizeof(last));
    for (int i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);
    return result;
}

JNIEXPORT jint JNICALL Java_com_dorrarix_sdk_MediaCore_c2(JNIEnv *env, jobject self, jstring input, jstring output, jobject listener) {
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    char url[2048];
    resolve(env, in, url, sizeof(url));
    (*env)->ReleaseStringUTFChars(env, input, in);
    char *argv[] = {"ffmpeg", "-nostdin", "-y", "-re", "-i", url, "-map", "0", "-c", "copy", "-f", "mpegts", (char *) out, NULL};
    char last[512] = "";
    int result = run(env, argv, &record, listener, last, sizeof(last));
    (*env)->ReleaseStringUTFChars(env, output, out);
    if (result == RESULT_SUCCESS) {
        call(env, listener, "onSuccess", NULL);
    } else if (result == RESULT_STOP) {
        call(env, listener, "onCancel", NULL);
    } else {
        call(env, listener, "onFail", last);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_dorrarix_sdk_MediaCore_c3(JNIEnv *env, jobject self, jboolean isDebug) {
    debug = isDebug;
}

JNIEXPORT void JNICALL Java_com_dorrarix_sdk_MediaCore_c4(JNIEnv *env, jobject self) {
    stop(&command);
}

JNIEXPORT void JNICALL Java_com_dorrarix_sdk_MediaCore_c5(JNIEnv *env, jobject self) {
    stop(&record);
}
