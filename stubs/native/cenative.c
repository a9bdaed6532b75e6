/* Stand-in for libcenative, the native DNS-filter (Manticore TMS) and PDL-EDI engine: it filters nothing and reports success. */

#include <jni.h>

/*
 * Native side of com.obridex.androidservice.filter.ManticoreTMSNativeWrapper (private instance
 * methods on its static singleton). The real engine reads DNS queries from the tunnel fd, asks
 * VpnServiceJNIFacade.retrieveBlockDecisionInfo(String) for each name and protects its upstream
 * sockets with VpnServiceJNIFacade.protectSocket(int). The stand-in makes no up-calls and leaves
 * the fd alone; returning without a pending exception is success.
 */

JNIEXPORT void JNICALL
Java_com_obridex_androidservice_filter_ManticoreTMSNativeWrapper_reset(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
}

JNIEXPORT void JNICALL
Java_com_obridex_androidservice_filter_ManticoreTMSNativeWrapper_startTMSNative(JNIEnv *env, jobject self,
                                                                                jobject host, jint fd)
{
    (void) env;
    (void) self;
    (void) host;
    (void) fd;
}

JNIEXPORT void JNICALL
Java_com_obridex_androidservice_filter_ManticoreTMSNativeWrapper_stopTMSNative(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
}

/*
 * Native side of the Kotlin object com.obridex.androidservice.pdl.edi.jni.PdlEdiJniFacade
 * (instance methods on INSTANCE). initializePdl succeeds by returning; notifyPdl returns a blank
 * string, which PdlManager reads as "no error", unless the Java system property
 * "cenative.notifyPdlResult" is set: then it returns that text, as the engine reports an error.
 */

JNIEXPORT void JNICALL
Java_com_obridex_androidservice_pdl_edi_jni_PdlEdiJniFacade_initializePdl(JNIEnv *env, jobject self, jobject mode,
                                                                          jstring modelsDir, jstring cacheDir,
                                                                          jstring ediRootDir)
{
    (void) env;
    (void) self;
    (void) mode;
    (void) modelsDir;
    (void) cacheDir;
    (void) ediRootDir;
}

JNIEXPORT jstring JNICALL
Java_com_obridex_androidservice_pdl_edi_jni_PdlEdiJniFacade_notifyPdl(JNIEnv *env, jobject self)
{
    (void) self;
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "cenative.notifyPdlResult");
    jobject result = (*env)->CallStaticObjectMethod(env, systemClass, getProperty, key);
    if (result != NULL) {
        return (jstring) result;
    }
    return (*env)->NewStringUTF(env, "");
}
