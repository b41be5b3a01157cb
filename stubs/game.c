/* Stand-in for the game's native library, libgame: it writes the purchase result it gets to stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_norderia_jni_JNIUtilities_handlePurchaseResponse(JNIEnv *env, jclass cls, jint result)
{
	fprintf(stderr, "handlePurchaseResponse(%d)\n", result);
}
