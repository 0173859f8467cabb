/*
 * Stand-in for the app's native library "j" (libj.so), which can't be had. The real one hands
 * AppUtil the secret and the signature-key format; this one has no key to give: acn() returns an
 * empty text and suc() an empty format, so AppUtil.hasMissingKeys() stays true and every hidden
 * string stays hidden. build/resources.sh compiles it with gcc for this machine into target/native.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_welrovio_cloakme_util_AppUtil_acn(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL
Java_com_welrovio_cloakme_util_AppUtil_suc(JNIEnv *env, jobject self, jbyteArray sha1)
{
    return (*env)->NewByteArray(env, 0);
}
