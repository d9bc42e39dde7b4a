/*
 * Stand-in for libengine, the maker's native SIP and media engine, which is not
 * in this repository. It implements the natives the Java code declares and answers
 * only through the Java callbacks the code has, with outcomes that follow the input:
 * an account registers when its server (Proxy, else Domain) resolves, and fails with
 * 408 when it does not; an outgoing call rings and is answered about 2 s later; the
 * other party of a call is played by host.RemoteParty; the audio is an echo.
 * Incoming calls are numbered from 1000, apart from the ids Java gives outgoing calls.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <netdb.h>
#include <pthread.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

enum { IDLE = 0, ALERTING = 1, RINGING = 2, ESTABLISHED = 5, LOCALHOLD = 6, CALL_ENDED = 12,
       REFERRING = 13, REFERRED = 15 };
enum { NONE, REGISTER, UNREGISTER, NOTIFY };
enum { OUT_RING = 1, OUT_ANSWER, IN_OFFER, IN_RING, IN_ANSWER, REJECT, LOCAL_END, REMOTE_END,
       HOLD, UNHOLD, REFER };

#define MAXP 16
#define MAXC 16
#define FRAME 160

static struct profile {
    int used, id, expiry, pending, newMsgs, oldMsgs;
    char host[256];
} profiles[MAXP];

static struct call {
    int used, id, profile, action, established, muted;
    long long due;
    char uri[256], target[256];
} calls[MAXC];

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static jobject callControl, audioRecord, audioTrack;
static int nextIncoming = 1000, audioOn = 0;
static short echo[FRAME];
static char dtmf[256];

static long long now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void call(JNIEnv *env, jobject o, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, o, m, args);
    va_end(args);
}

static struct profile *findProfile(int id) {
    for (int i = 0; i < MAXP; i++)
        if (profiles[i].used && profiles[i].id == id) return &profiles[i];
    return NULL;
}

static struct call *findCall(int id) {
    for (int i = 0; i < MAXC; i++)
        if (calls[i].used && calls[i].id == id) return &calls[i];
    return NULL;
}

static struct call *newCall(int id) {
    for (int i = 0; i < MAXC; i++)
        if (!calls[i].used) {
            memset(&calls[i], 0, sizeof calls[i]);
            calls[i].used = 1;
            calls[i].id = id;
            return &calls[i];
        }
    return NULL;
}

static void schedule(struct call *c, int action, int delay) {
    c->action = action;
    c->due = now() + delay;
}

/* Keeps the account's server from the Profile handed down. */
static struct profile *storeProfile(JNIEnv *env, jobject p) {
    jclass cls = (*env)->GetObjectClass(env, p);
    int id = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, cls, "ProfileId", "I"));
    struct profile *pr = findProfile(id);
    for (int i = 0; !pr && i < MAXP; i++)
        if (!profiles[i].used) {
            pr = &profiles[i];
            memset(pr, 0, sizeof *pr);
            pr->used = 1;
            pr->id = id;
        }
    jstring host = (*env)->GetObjectField(env, p, (*env)->GetFieldID(env, cls, "Proxy", "Ljava/lang/String;"));
    if (host == NULL || (*env)->GetStringUTFLength(env, host) == 0)
        host = (*env)->GetObjectField(env, p, (*env)->GetFieldID(env, cls, "Domain", "Ljava/lang/String;"));
    pr->host[0] = 0;
    if (host != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, host, NULL);
        strncpy(pr->host, s, sizeof pr->host - 1);
        (*env)->ReleaseStringUTFChars(env, host, s);
    }
    pr->expiry = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, cls, "RegExpiry", "I"));
    return pr;
}

static void startAudio(JNIEnv *env) {
    if (!audioOn && audioRecord && audioTrack) {
        audioOn = 1;
        call(env, audioRecord, "InitAudioRecord", "(I)V", 8000);
        call(env, audioTrack, "InitAudioTrack", "(I)V", 8000);
    }
}

static void stopAudioIfIdle(JNIEnv *env) {
    for (int i = 0; i < MAXC; i++)
        if (calls[i].used && calls[i].established) return;
    if (audioOn) {
        audioOn = 0;
        call(env, audioRecord, "StopAudioRecord", "(I)V", 0);
        call(env, audioTrack, "StopAudioTrack", "(I)V", 0);
    }
}

static void callState(JNIEnv *env, struct call *c, int state, int code) {
    call(env, callControl, "CallStateCallback", "(IIILjava/lang/String;)V", c->id, state, code,
         (*env)->NewStringUTF(env, c->uri));
}

static void endCall(JNIEnv *env, struct call *c, int code) {
    callState(env, c, CALL_ENDED, code);
    c->used = 0;
    stopAudioIfIdle(env);
}

/* One pass of the stack: registrations, then the calls whose next step is due. */
JNIEXPORT void JNICALL Java_co_jalrizo_corelib_RegistrationControl_ProcessSIPStack(JNIEnv *env, jobject rc) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAXP; i++) {
        struct profile *p = &profiles[i];
        if (!p->used || p->pending == NONE) continue;
        int pending = p->pending;
        p->pending = NONE;
        if (pending == REGISTER) {
            struct addrinfo *res;
            if (p->host[0] && getaddrinfo(p->host, NULL, NULL, &res) == 0) {
                freeaddrinfo(res);
                call(env, rc, "RegisterSuccessCallback", "(II)V", p->id, p->expiry);
            } else {
                call(env, rc, "RegisterFailureCallback", "(II)V", p->id, 408);
            }
        } else if (pending == UNREGISTER) {
            call(env, rc, "RegisterRemoveCallback", "(II)V", p->id, 0);
        } else if (pending == NOTIFY) {
            char n[16], o[16];
            snprintf(n, sizeof n, "%d", p->newMsgs);
            snprintf(o, sizeof o, "%d", p->oldMsgs);
            call(env, rc, "IncomingNotify", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V",
                 (*env)->NewStringUTF(env, n), (*env)->NewStringUTF(env, o), (*env)->NewStringUTF(env, ""), p->id);
        }
    }
    long long t = now();
    for (int i = 0; callControl && i < MAXC; i++) {
        struct call *c = &calls[i];
        if (!c->used || !c->action || c->due > t) continue;
        int action = c->action;
        c->action = 0;
        switch (action) {
        case OUT_RING:
            call(env, callControl, "CallAlertCallback",
                 "(IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", c->id, ALERTING, 180,
                 (*env)->NewStringUTF(env, "Ringing"), (*env)->NewStringUTF(env, c->uri),
                 (*env)->NewStringUTF(env, ""), JNI_TRUE);
            schedule(c, OUT_ANSWER, 2000);
            break;
        case IN_OFFER:
            call(env, callControl, "IncomingCallCallback", "(IILjava/lang/String;Ljava/lang/String;)V", c->id,
                 c->profile, (*env)->NewStringUTF(env, c->uri), (*env)->NewStringUTF(env, ""));
            break;
        case IN_RING:
            callState(env, c, RINGING, 180);
            break;
        case OUT_ANSWER:
        case IN_ANSWER:
        case UNHOLD:
            c->established = 1;
            callState(env, c, ESTABLISHED, 200);
            startAudio(env);
            break;
        case HOLD:
            callState(env, c, LOCALHOLD, 200);
            break;
        case REJECT:
            endCall(env, c, 603);
            break;
        case LOCAL_END:
        case REMOTE_END:
            endCall(env, c, c->established ? 200 : 487);
            break;
        case REFER:
            callState(env, c, REFERRING, 202);
            callState(env, c, REFERRED, 200);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_co_jalrizo_corelib_RegistrationControl_StartSIPConnection(JNIEnv *env,
        jobject rc, jstring ip, jstring user, jstring password, jobject cc, jobject prefs) {
    pthread_mutex_lock(&lock);
    if (callControl) (*env)->DeleteGlobalRef(env, callControl);
    callControl = (*env)->NewGlobalRef(env, cc);
    pthread_mutex_unlock(&lock);
    call(env, rc, "StartResipTimerFromNative", "()V");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_co_jalrizo_corelib_RegistrationControl_UpdateNetwork(JNIEnv *env, jobject rc,
        jstring ip, jstring user, jstring password, jobject cc, jobject prefs) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_co_jalrizo_corelib_RegistrationControl_AddProfile(JNIEnv *env, jobject rc,
        jobject p, jint status) {
    pthread_mutex_lock(&lock);
    storeProfile(env, p);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_co_jalrizo_corelib_RegistrationControl_RegisterProfile(JNIEnv *env, jobject rc,
        jobject p, jint status) {
    if (status == 0) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    storeProfile(env, p)->pending = REGISTER;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_RegistrationControl_UnregisterProfile(JNIEnv *env, jobject rc,
        jint id) {
    pthread_mutex_lock(&lock);
    struct profile *p = findProfile(id);
    if (p) p->pending = UNREGISTER;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_RegistrationControl_RemoveProfile(JNIEnv *env, jobject rc,
        jint id) {
    pthread_mutex_lock(&lock);
    struct profile *p = findProfile(id);
    if (p) p->used = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_RegistrationControl_StopSIPConnection(JNIEnv *env, jobject rc) {
    pthread_mutex_lock(&lock);
    memset(profiles, 0, sizeof profiles);
    memset(calls, 0, sizeof calls);
    stopAudioIfIdle(env);
    pthread_mutex_unlock(&lock);
    call(env, rc, "StopResipTimerFromNative", "()V");
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_BackgroundEngine_InitAndroidObjects(JNIEnv *env, jobject engine) {
}

/* Calls, asked for by CallControl */

JNIEXPORT jboolean JNICALL Java_co_jalrizo_corelib_CallControl_MakeCall(JNIEnv *env, jobject cc, jint id,
        jint profile, jstring uri) {
    pthread_mutex_lock(&lock);
    struct call *c = newCall(id);
    if (c) {
        const char *s = (*env)->GetStringUTFChars(env, uri, NULL);
        strncpy(c->uri, s, sizeof c->uri - 1);
        (*env)->ReleaseStringUTFChars(env, uri, s);
        c->profile = profile;
        schedule(c, OUT_RING, 0);
    }
    pthread_mutex_unlock(&lock);
    return c ? JNI_TRUE : JNI_FALSE;
}

static void act(jint id, int action) {
    pthread_mutex_lock(&lock);
    struct call *c = findCall(id);
    if (c) schedule(c, action, 0);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_SendRinging(JNIEnv *env, jobject cc, jint id) {
    act(id, IN_RING);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_AnswerCall(JNIEnv *env, jobject cc, jint id) {
    act(id, IN_ANSWER);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_RejectCall(JNIEnv *env, jobject cc, jint id) {
    act(id, REJECT);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_EndCall(JNIEnv *env, jobject cc, jint id) {
    act(id, LOCAL_END);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_HoldCall(JNIEnv *env, jobject cc, jint id,
        jboolean hold) {
    act(id, hold ? HOLD : UNHOLD);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_MuteCall(JNIEnv *env, jobject cc, jint id,
        jboolean mute) {
    pthread_mutex_lock(&lock);
    struct call *c = findCall(id);
    if (c) c->muted = mute;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_SendDtmf(JNIEnv *env, jobject cc, jint id,
        jint digit, jboolean start) {
    pthread_mutex_lock(&lock);
    size_t n = strlen(dtmf);
    if (start && n < sizeof dtmf - 1) {
        dtmf[n] = digit < 10 ? '0' + digit : (char) digit;
        dtmf[n + 1] = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_ReferCall(JNIEnv *env, jobject cc, jint id,
        jstring target, jint replaces) {
    pthread_mutex_lock(&lock);
    struct call *c = findCall(id);
    if (c) {
        const char *s = (*env)->GetStringUTFChars(env, target, NULL);
        strncpy(c->target, s, sizeof c->target - 1);
        (*env)->ReleaseStringUTFChars(env, target, s);
        schedule(c, REFER, 0);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_Conference(JNIEnv *env, jobject cc, jint id,
        jint other, jboolean join) {
    act(id, UNHOLD);
    act(other, join ? UNHOLD : HOLD);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_CallControl_SetEchoCancel(JNIEnv *env, jobject cc, jboolean on) {
}

/* Audio: the microphone frames come back as what the other party says. */

static int mutedNow(void) {
    for (int i = 0; i < MAXC; i++)
        if (calls[i].used && calls[i].established && !calls[i].muted) return 0;
    return 1;
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_AudioRecordInterface_InitVarsRecord(JNIEnv *env, jobject ai) {
    pthread_mutex_lock(&lock);
    if (audioRecord) (*env)->DeleteGlobalRef(env, audioRecord);
    audioRecord = (*env)->NewGlobalRef(env, ai);
    (*env)->SetIntField(env, ai, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ai), "samplesPerRead", "I"),
                        FRAME);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_AudioTrackInterface_InitVars(JNIEnv *env, jobject ai) {
    pthread_mutex_lock(&lock);
    if (audioTrack) (*env)->DeleteGlobalRef(env, audioTrack);
    audioTrack = (*env)->NewGlobalRef(env, ai);
    pthread_mutex_unlock(&lock);
}

static void pace(jint bytes) {
    usleep(bytes / 2 * 125); /* 8000 samples a second */
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_AudioRecordInterface_SupplyStreamBuffer(JNIEnv *env, jobject ai,
        jshortArray buffer, jint count) {
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (n > FRAME) n = FRAME;
    pthread_mutex_lock(&lock);
    if (mutedNow()) memset(echo, 0, sizeof echo);
    else (*env)->GetShortArrayRegion(env, buffer, 0, n, echo);
    pthread_mutex_unlock(&lock);
    pace(count);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_AudioRecordInterface_GetMicData(JNIEnv *env, jobject ai,
        jshortArray buffer, jint count) {
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (n > FRAME) n = FRAME;
    pthread_mutex_lock(&lock);
    (*env)->SetShortArrayRegion(env, buffer, 0, n, echo);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_co_jalrizo_corelib_AudioTrackInterface_FillStreamBuffer(JNIEnv *env, jobject ai,
        jshortArray buffer, jint count) {
    Java_co_jalrizo_corelib_AudioRecordInterface_GetMicData(env, ai, buffer, count);
    pace(count);
}

/* The other party, played by host.RemoteParty */

JNIEXPORT jint JNICALL Java_host_RemoteParty_ring(JNIEnv *env, jclass cls, jint profile, jstring from) {
    pthread_mutex_lock(&lock);
    struct call *c = newCall(nextIncoming++);
    const char *s = (*env)->GetStringUTFChars(env, from, NULL);
    strncpy(c->uri, s, sizeof c->uri - 1);
    (*env)->ReleaseStringUTFChars(env, from, s);
    c->profile = profile;
    schedule(c, IN_OFFER, 0);
    pthread_mutex_unlock(&lock);
    return c->id;
}

JNIEXPORT void JNICALL Java_host_RemoteParty_hangUp(JNIEnv *env, jclass cls, jint id) {
    act(id, REMOTE_END);
}

JNIEXPORT void JNICALL Java_host_RemoteParty_voicemail(JNIEnv *env, jclass cls, jint profile, jint newMsgs,
        jint oldMsgs) {
    pthread_mutex_lock(&lock);
    struct profile *p = findProfile(profile);
    if (p) {
        p->newMsgs = newMsgs;
        p->oldMsgs = oldMsgs;
        p->pending = NOTIFY;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_host_RemoteParty_digits(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, dtmf);
    pthread_mutex_unlock(&lock);
    return s;
}
