/*
 * Stand-in for the native library RescanHardware (com.bravetra.lib.reshw.RescanHardware). There
 * is no Windows driver to rescan here, so rescanHardware does nothing. rescanHardwareSimple
 * reports whether the USB device stand-in (com.bravetra.libusb.LibUsb) has a device plugged: it
 * reads the system property bravetra.device; 0 = set and not "none", 1 = no device.
 */
#include <jni.h>
#include <string.h>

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
		res = strcmp(v, "none") == 0 ? 1 : 0;
		(*env)->ReleaseStringUTFChars(env, value, v);
	}
	return res;
}
