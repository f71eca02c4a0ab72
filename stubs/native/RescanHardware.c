/*
 * Stand-in for the native library RescanHardware (com.bravetra.lib.reshw.RescanHardware). There
 * is no Windows driver to rescan here, so rescanHardware does nothing. rescanHardwareSimple
 * reports whether the USB device stand-in (com.bravetra.libusb.LibUsb) has a device plugged: it
 * reads the system property bravetra.device as the stand-in does (trimmed, any case); 0 = one of
 * its devices (dragon, dragon1 .. dragon4, quickshifter, qsdragon), 1 = none.
 */
#include <jni.h>
#include <ctype.h>
#include <string.h>
#include <strings.h>

static int isDevice(const char *v)
{
	static const char *kinds[] = { "dragon", "dragon1", "dragon2", "dragon3", "dragon4", "quickshifter", "qsdragon" };
	size_t n = strlen(v);
	while (n > 0 && isspace((unsigned char) v[n - 1]))
		n--;
	while (n > 0 && isspace((unsigned char) *v))
		v++, n--;
	for (size_t k = 0; k < sizeof kinds / sizeof *kinds; k++)
		if (strlen(kinds[k]) == n && strncasecmp(v, kinds[k], n) == 0)
			return 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_reshw_RescanHardware_rescanHardware(JNIEnv *env, jclass cls,
		jcharArray regKey, jint len)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_bravetra_lib_reshw_RescanHardware_rescanHardwareSimple(JNIEnv *env, jclass cls)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	if (!get)
		return 1;
	jstring key = (*env)->NewStringUTF(env, "bravetra.device");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
	int res = 1;
	if (value) {
		const char *v = (*env)->GetStringUTFChars(env, value, NULL);
		res = isDevice(v) ? 0 : 1;
		(*env)->ReleaseStringUTFChars(env, value, v);
	}
	return res;
}
