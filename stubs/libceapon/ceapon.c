/*
 * Stand-in for the game's native library libceapon.so (the Cocos2d-x game is not rebuilt here),
 * built with gcc for this machine. It has each native method of MyPlatform that the Java code
 * calls, and PhoneHelper.patch:
 * - pfSet* keep what they are handed, as the system property "ceapon.<call>";
 * - pfGet* answer plain role and server values, or the system property "ceapon.<call>" if set;
 * - every call is logged through android.util.Log under the tag "ceapon", as "<call> <args>";
 * - patch merges through Debian's bspatch and answers its exit status (0 on success).
 */
#include <jni.h>
#include <spawn.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

static void say(JNIEnv *env, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *msg = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(msg, n + 1, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "ceapon"), (*env)->NewStringUTF(env, msg));
    free(msg);
}

static jstring property(JNIEnv *env, const char *call, jstring value, int set) {
    char key[64];
    snprintf(key, sizeof key, "ceapon.%s", call);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, system, set ? "setProperty" : "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, system, m, (*env)->NewStringUTF(env, key), value);
}

/* A copy of s's UTF-8 text, for the caller to free. */
static char *text(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("null");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void keep(JNIEnv *env, const char *call, jstring value) {
    char *v = text(env, value);
    property(env, call, value, 1);
    say(env, "%s %s", call, v);
    free(v);
}

static void keepInt(JNIEnv *env, const char *call, jint value) {
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    keep(env, call, (*env)->NewStringUTF(env, text));
}

static jstring answer(JNIEnv *env, const char *call, const char *plain) {
    return property(env, call, (*env)->NewStringUTF(env, plain), 0);
}

static jlong answerLong(JNIEnv *env, const char *call, const char *plain) {
    char *v = text(env, answer(env, call, plain));
    jlong n = atoll(v);
    free(v);
    return n;
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_welnoria_fire_MyPlatform_##name
#define SET_STRING(name) NATIVE(void, name)(JNIEnv *env, jclass c, jstring v) { keep(env, #name, v); }
#define SET_INT(name) NATIVE(void, name)(JNIEnv *env, jclass c, jint v) { keepInt(env, #name, v); }
#define GET_STRING(name, plain) NATIVE(jstring, name)(JNIEnv *env, jclass c) { return answer(env, #name, plain); }
#define GET_INT(name, plain) NATIVE(jint, name)(JNIEnv *env, jclass c) { return (jint) answerLong(env, #name, plain); }
#define TELL(name) NATIVE(void, name)(JNIEnv *env, jclass c) { say(env, #name); }
#define TELL_STRING(name) NATIVE(void, name)(JNIEnv *env, jclass c, jstring v) { \
    char *s = text(env, v); say(env, "%s %s", #name, s); free(s); }
#define TELL_INT(name) NATIVE(void, name)(JNIEnv *env, jclass c, jint v) { say(env, "%s %d", #name, v); }

SET_INT(pfSetPlatformId)
SET_INT(pfSetChannelId)
SET_STRING(pfSetExtWritePath)
SET_STRING(pfSetPackageName)
SET_STRING(pfSetDeviceId)
SET_STRING(pfSetPhoneInfo)
SET_STRING(pfSetHCChannelId)
SET_STRING(pfSetFullChannelId)

GET_STRING(pfGetUrl, "http://download.example/game.apk")
GET_STRING(pfGetPatchFileName, "update.patch")
GET_STRING(pfGetPid, "10001")
GET_STRING(pfGetPlayerName, "player")
GET_STRING(pfGetServerName, "server1")
GET_STRING(pfGetGuild, "guild")
GET_STRING(pfGetGuildInfo, "3001 guild 1 leader")
GET_STRING(pfGetFriendRoleIdList, "20002 20003")
GET_STRING(pfGetEnemyRoleIdList, "20001")
GET_STRING(pfGetCreatTime, "1700000000")
GET_INT(pfGetServerID, "1")
GET_INT(pfGetLvl, "30")
GET_INT(pfGetVipLvl, "2")
GET_INT(pfGetBalance, "100")
GET_INT(pfGetAid, "7")
GET_INT(pfGetGender, "1")
GET_INT(pfGetJob, "1")
NATIVE(jlong, pfGetCombatNum)(JNIEnv *env, jclass c) { return answerLong(env, "pfGetCombatNum", "12345"); }

TELL(pfVideoFinish)
TELL(pfLogout)
TELL(pfExit)
TELL_STRING(pfPayResponse)
TELL_STRING(pfSendPicPath)
TELL_STRING(pfNoticeVoicePlayOver)
TELL_INT(pfHandleMessageUnZipProgress)
TELL_INT(pfHandleMessageUnZipFinish)

NATIVE(void, pfsetsound)(JNIEnv *env, jclass c, jboolean on) {
    say(env, "pfsetsound %s", on ? "true" : "false");
}

NATIVE(void, pfPostSound)(JNIEnv *env, jclass c, jstring name, jstring path) {
    char *n = text(env, name), *p = text(env, path);
    say(env, "pfPostSound %s %s", n, p);
    free(n);
    free(p);
}

NATIVE(void, pfLoginRequest)(JNIEnv *env, jclass c, jstring uid, jstring channel, jstring token, jint sec) {
    char *u = text(env, uid), *ch = text(env, channel), *t = text(env, token);
    say(env, "pfLoginRequest %s %s %s %d", u, ch, t, sec);
    free(u);
    free(ch);
    free(t);
}

JNIEXPORT jint JNICALL Java_com_welnoria_fire_utils_PhoneHelper_patch(JNIEnv *env, jclass c,
        jstring oldfile, jstring newfile, jstring patchfile) {
    char *o = text(env, oldfile), *n = text(env, newfile), *p = text(env, patchfile);
    char *argv[] = {"bspatch", o, n, p, NULL};
    int status = -1;
    pid_t pid;
    if (posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ) == 0
            && waitpid(pid, &status, 0) == pid) {
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    }
    say(env, "patch %s %s %s -> %d", o, n, p, status);
    free(o);
    free(n);
    free(p);
    return status;
}
